// Stand-in for the code of the built-in "sweet" filter pack (R.raw.sweet names this class; a
// downloaded pack carries its own in the pack file): its filters (PackFilter).
package editor.beauty.photo.res.filter.sweet;

import com.almevio.camera.R;
import com.library.gpuimage.GPUImageFilterGroup;

import editor.beauty.photo.res.filter.PackFilter;

public class SweetFilterGroup extends GPUImageFilterGroup {

    public SweetFilterGroup() {
        addFilter(new PackFilter("Pink", R.drawable.icon_filter_4));
        addFilter(new PackFilter("Lilac", R.drawable.icon_filter_5));
    }
}
