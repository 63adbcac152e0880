package com.quaberio.photoview;

import android.graphics.RectF;

/**
 * Hears each change of the matrix a PhotoView draws its picture with.
 */
public interface OnMatrixChangedListener {

    /**
     * @param rect where the picture is now drawn, in the view's coordinates
     */
    void onMatrixChanged(RectF rect);
}
