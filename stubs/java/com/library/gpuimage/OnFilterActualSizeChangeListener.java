// Stand-in for the GPU renderer's size callback (com.library.gpuimage, the maker's fork of GPUImage
// for Android): a filter that wants the visible part of the view implements it.
package com.library.gpuimage;

import android.graphics.RectF;

public interface OnFilterActualSizeChangeListener {
    void onFilterActualSizeChanged(int width, int height, RectF actualRect);
}
