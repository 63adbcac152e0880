// Stand-in for the code of the built-in "portrait" filter pack (R.raw.portrait names this class; a
// downloaded pack carries its own in the pack file): its filters (PackFilter).
package editor.beauty.photo.res.filter.portrait;

import com.almevio.camera.R;
import com.library.gpuimage.GPUImageFilterGroup;

import editor.beauty.photo.res.filter.PackFilter;

public class PortraitFilterGroup extends GPUImageFilterGroup {

    public PortraitFilterGroup() {
        addFilter(new PackFilter("Soft", R.drawable.icon_filter_2));
        addFilter(new PackFilter("Warm", R.drawable.icon_filter_3));
    }
}
