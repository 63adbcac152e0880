// Stand-in for the GPU renderer's linear (tilt-shift) blur (com.library.gpuimage, the maker's fork
// of GPUImage for Android): a plain filter object; with no shader to feed, its setters keep nothing.
package com.library.gpuimage;

public class GPUImageTiltShiftFilter extends GPUImageFilter {
    public void setBlurSize(float blurSize) {
    }

    public void setFocusCenter(float x, float y) {
    }

    public void scaleLevelDistance(float factor) {
    }

    public void rotateFocusLevel(float degrees) {
    }

    public void setWhiteMaskWeight(float weight) {
    }

    public void reset() {
    }
}
