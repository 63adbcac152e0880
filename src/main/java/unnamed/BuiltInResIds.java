package unnamed;

import android.text.TextUtils;

import com.almevio.camera.R;
import com.almevio.module.store.ResourceDirs;

/**
 * The built-in sticker and template packs. Each array below is read in parallel with the others of its group.
 */
public class BuiltInResIds {
    public static final String STICKER_DIR = ResourceDirs.stickerDir;

    /**
     * Packs shipped in R.raw: pack id, file name in STICKER_DIR, raw resource.
     */
    public static final String[] STICKER_IDS = {
            "editor.beauty.photo.res.sticker.shapes",
            "editor.beauty.photo.res.sticker.dots"};
    public static final String[] FILE_NAMES = {"sticker_shapes", "sticker_dots"};
    public static final int[] RAW_RES_IDS = {R.raw.sticker_shapes, R.raw.sticker_dots};

    /**
     * Template packs shipped in R.raw: file name in the template folder, raw resource.
     */
    public static final String[] TEMPLATE_FILE_NAMES = {"template_duo", "template_trio", "template_pair"};
    public static final int[] TEMPLATE_RAW_RES_IDS = {R.raw.template_duo, R.raw.template_trio,
            R.raw.template_pair};

    /**
     * Packs offered in the sticker bar before they are downloaded: download URL, pack id, title
     * and cover. No server address is known, so there are none unless the host sets them.
     */
    public static String[] PACKAGE_IDS = {};
    public static String[] STICKER_KEYS = {};
    public static String[] TITLES = {};
    public static int[] COVER_RES_IDS = {};

    /**
     * The download URL of a pack offered in the sticker bar, or null.
     */
    public static String getBuiltInUrl(String packageName) {
        for (int i = 0; i < STICKER_KEYS.length; i++) {
            if (TextUtils.equals(STICKER_KEYS[i], packageName)) {
                return PACKAGE_IDS[i];
            }
        }
        return null;
    }

    public static boolean matches(String packageName, String url) {
        String builtInUrl = getBuiltInUrl(packageName);
        return builtInUrl != null && builtInUrl.equals(url);
    }
}
