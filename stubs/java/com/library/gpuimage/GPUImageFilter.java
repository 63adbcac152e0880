// Stand-in for the GPU renderer's base filter (com.library.gpuimage.GPUImageFilter, the maker's
// fork of GPUImage for Android): a plain object; it changes no picture.
package com.library.gpuimage;

public class GPUImageFilter {
    public void destroy() {
    }
}
