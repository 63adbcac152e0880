// Stand-in for the GPU renderer's plugin-filter interface (com.library.gpuimage, the maker's fork
// of GPUImage for Android): what a filter loaded from a filter package tells about itself.
package com.library.gpuimage;

public interface IPluginFilter {
    String getFilterName();

    int getPreviewIconId();
}
