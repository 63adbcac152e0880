// Stand-in for the GPU renderer's colour matrix filter (com.library.gpuimage, the maker's fork of
// GPUImage for Android): a plain object holding its intensity (0 to 1, full at first); like every
// renderer stand-in filter, it changes no picture.
package com.library.gpuimage;

public class GPUImageColorMatrixFilter extends GPUImageFilter {
    private float intensity = 1;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }
}
