package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.app.OneApplication;

/**
 * A pack file: a resource package (an APK-like file made by aapt) opened in place. Its manifest
 * gives the pack id (package name), version (versionCode) and title (application label); its
 * resources are read by name through getResources() and getResId(). Subclasses call
 * loadResources() from their constructor.
 */
public abstract class BaseResourceConfig implements ResourceItem {
    protected final String path;
    private Resources resources;
    private String resId;
    private int version;
    private String title;

    public BaseResourceConfig(String path) {
        this.path = path;
    }

    protected void loadResources() {
        PackageManager pm = OneApplication.getInstance().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null) {
            return;
        }
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        try {
            resources = pm.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        resId = info.packageName;
        version = info.versionCode;
        title = String.valueOf(info.applicationInfo.loadLabel(pm));
    }

    public Resources getResources() {
        return resources;
    }

    @Override
    public boolean isValid() {
        return resources != null;
    }

    @Override
    public String getResId() {
        return resId;
    }

    @Override
    public int getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }
}
