// Stand-in for the code of the built-in "sweet" filter pack (R.raw.sweet names this class; a
// downloaded pack carries its own in the pack file): its filters, each telling its name and its
// preview icon in the app. Like every renderer stand-in filter, they change no picture.
package editor.beauty.photo.res.filter.sweet;

import com.almevio.camera.R;
import com.library.gpuimage.GPUImageColorMatrixFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.gpuimage.IPluginFilter;

public class SweetFilterGroup extends GPUImageFilterGroup {

    public SweetFilterGroup() {
        addFilter(new Filter("Pink", R.drawable.icon_filter_4));
        addFilter(new Filter("Lilac", R.drawable.icon_filter_5));
    }

    static class Filter extends GPUImageColorMatrixFilter implements IPluginFilter {
        private final String name;
        private final int previewIconId;

        Filter(String name, int previewIconId) {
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
}
