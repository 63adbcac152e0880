/*
 * Adds a SeekBarPopup to the bar and serves as its listener for progress and touch tracking. On
 * show, the seek content is hidden when the guide popup reports showing, and the seek popup is
 * queued above this view. Hiding dismisses the guide and cancels or dismisses the seek popup. The
 * guide's shown and dismissed callbacks hide and restore the seek content, so the two never
 * overlap visibly.
 */
package com.almevio.module.edit.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.almevio.module.edit.view.SeekBarPopup;

/**
 * Base class for bars, which use the SeekBarPopup to interact with.
 * The seek bar content is hidden while the guide popup is shown.
 */

public abstract class BaseSeekBarView extends BaseBarView implements SeekBarPopup.TrackingListener {

    protected SeekBarPopup seekPopup;

    public BaseSeekBarView(Context context) {
        this(context, null);
    }

    public BaseSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initController();
    }

    private void initController() {
        seekPopup = new SeekBarPopup(getContext(), this);
    }

    @Override
    protected void onShow() {
        // The guide popup's return value decides whether the seek content starts hidden.
        if (controller.show(getGuideFrom(), this)) {
            seekPopup.setContentVisibility(GONE);
        }
        seekPopup.show(this);
    }

    @Override
    protected void onHide() {
        super.onHide();
        seekPopup.cancelAndDismiss(this);
    }

    @Override
    public void onShown() {
        super.onShown();
        seekPopup.setContentVisibility(GONE);
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        seekPopup.setContentVisibility(VISIBLE);
    }

    @Override
    public void onSeekStart(SeekBar seekBar) {
    }

    @Override
    public void onSeekStop(SeekBar seekBar) {
    }
}
