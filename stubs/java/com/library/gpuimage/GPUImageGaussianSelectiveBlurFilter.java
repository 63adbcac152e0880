// Stand-in for the GPU renderer's circular selective blur (com.library.gpuimage, the maker's fork
// of GPUImage for Android): a plain filter object; with no shader to feed, its setters keep nothing.
package com.library.gpuimage;

public class GPUImageGaussianSelectiveBlurFilter extends GPUImageFilter {
    public void setBlurSize(float blurSize) {
    }

    public void setExcludeCirclePoint(float x, float y) {
    }

    public void scaleExcludeRadius(float factor) {
    }

    public void setWhiteMaskWeight(float weight) {
    }

    public void reset() {
    }
}
