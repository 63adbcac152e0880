// Stand-in for the GPU renderer's GPUImageFilterGroupOptimize (com.library.gpuimage, the maker's
// fork of GPUImage for Android): a filter group whose filters can also be removed.
package com.library.gpuimage;

import java.util.List;

public class GPUImageFilterGroupOptimize extends GPUImageFilterGroup {
    public GPUImageFilterGroupOptimize() {
    }

    public GPUImageFilterGroupOptimize(List<GPUImageFilter> filters) {
        this.filters.addAll(filters);
    }

    public void removeFilter(GPUImageFilter filter) {
        filters.remove(filter);
    }
}
