package com.almevio.module.edit.view.beauty;

import android.graphics.Bitmap;
import android.widget.SeekBar;

/**
 * One body-reshaping tool of BeautyView: it takes the picture, follows the slider, keeps an undo
 * history and gives the reshaped picture.
 */
public interface AdjustView extends SeekBar.OnSeekBarChangeListener {

    void setImage(Bitmap bitmap);

    Bitmap getResultBitmap();

    void undo();

    void redo();

    /**
     * @return the index of the last history step shown, -1 for none
     */
    int getShowingHistoryIndex();

    int getHistoryCount();

    void setPreviewOnly(boolean previewOnly);
}
