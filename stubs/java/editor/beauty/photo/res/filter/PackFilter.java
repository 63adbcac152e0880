// Stand-in for a filter of the built-in filter packs' code (portrait, sweet): it tells its name and
// its preview icon in the app. Like every renderer stand-in filter, it changes no picture.
package editor.beauty.photo.res.filter;

import com.library.gpuimage.GPUImageColorMatrixFilter;
import com.library.gpuimage.IPluginFilter;

public class PackFilter extends GPUImageColorMatrixFilter implements IPluginFilter {
    private final String name;
    private final int previewIconId;

    public PackFilter(String name, int previewIconId) {
        this.name = name;
        this.previewIconId = previewIconId;
    }

    @Override
    public String getFilterName() {
        return name;
    }

    @Override
    public int getPreviewIconId() {
        return previewIconId;
    }
}
