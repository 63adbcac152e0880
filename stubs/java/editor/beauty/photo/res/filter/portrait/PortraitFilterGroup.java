// Stand-in for the code of the built-in "portrait" filter pack (R.raw.portrait names this class; a
// downloaded pack carries its own in the pack file): its filters, each telling its name and its
// preview icon in the app. Like every renderer stand-in filter, they change no picture.
package editor.beauty.photo.res.filter.portrait;

import com.almevio.camera.R;
import com.library.gpuimage.GPUImageColorMatrixFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.gpuimage.IPluginFilter;

public class PortraitFilterGroup extends GPUImageFilterGroup {

    public PortraitFilterGroup() {
        addFilter(new Filter("Soft", R.drawable.icon_filter_2));
        addFilter(new Filter("Warm", R.drawable.icon_filter_3));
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
