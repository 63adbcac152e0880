package unnamed;

import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.ResourceDirs;
import com.app.OneApplication;
import com.quaberio.utils.FileUtil;
import com.quaberio.utils.PrefUtil;
import com.quaberio.utils.ThreadUtils;

/**
 * Installs the built-in template packs on the first run: copies each from R.raw into the template
 * folder and records it like a downloaded one. A template the user deletes stays deleted.
 */
public class TemplatePackManager {

    public static void initInBackground() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                initLocalTemplates();
            }
        });
    }

    public static void initLocalTemplates() {
        if (PrefUtil.getBoolean(OneApplication.getContext(), "IS_INITED_TEMPLATE_LOCAL_DATA")) {
            return;
        }
        for (int i = 0; i < BuiltInResIds.TEMPLATE_FILE_NAMES.length; i++) {
            String path = ResourceDirs.templateDir + "/" + BuiltInResIds.TEMPLATE_FILE_NAMES[i];
            if (FileUtil.copyRawResource(OneApplication.getContext(), BuiltInResIds.TEMPLATE_RAW_RES_IDS[i], path)) {
                LocalResManager.getInstance().addResource(LocalResManager.ResType.TEMPLATE, path);
            }
        }
        PrefUtil.putBoolean(OneApplication.getContext(), "IS_INITED_TEMPLATE_LOCAL_DATA", true);
    }
}
