package unnamed;

import com.library.gpuimage.GPUImageFilter;

/**
 * One filter of the filter lists: its name, icon (an app drawable) and the filter object; for a
 * plugin filter also the plugin's class name and version.
 */
public class FilterItem {
    public String name;
    public String className;
    public int minVersion;
    public int iconRes;
    public GPUImageFilter filter;

    public FilterItem(String name, int iconRes, GPUImageFilter filter) {
        this.name = name;
        this.iconRes = iconRes;
        this.filter = filter;
    }

    public FilterItem(String name, String className, int minVersion, int iconRes, GPUImageFilter filter) {
        this(name, iconRes, filter);
        this.className = className;
        this.minVersion = minVersion;
    }
}
