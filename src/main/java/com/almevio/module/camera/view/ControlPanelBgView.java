/*
 * Camera background layout whose top bar, panel and preview window are rearranged for each capture
 * mode, plus an inline toast text. setMode applies the mode's constraints under an AutoTransition
 * and stores the mode. When the transition finishes, onTransitionEnd passes the stored mode to the
 * ModeChangeListener. nextMode cycles through bgBar.MODES in order.
 */
package com.almevio.module.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.almevio.camera.R;

import unnamed.bgBar;

public class ControlPanelBgView extends ConstraintLayout implements Transition.TransitionListener {

    private View topBar;
    private View panel;
    private View window;
    private TextView toast;
    private int mode;
    private ModeChangeListener modeListener;
    /**
     * Captured once at inflation; each layout change starts from a copy, so modes never stack.
     */
    private ConstraintSet baseConstraints = new ConstraintSet();
    private AutoTransition transition = new AutoTransition();

    public ControlPanelBgView(Context context) {
        this(context, null);
    }

    public ControlPanelBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topBar = findViewById(R.id.camera_bg_top_bar);
        panel = findViewById(R.id.camera_bg_panel);
        window = findViewById(R.id.camera_bg_window);
        toast = findViewById(R.id.camera_bg_toast);
        // Captured before any mode is applied, so the base reflects the inflated XML.
        baseConstraints.clone(this);
        transition.addListener(this);
        // The layout editor gets grey bars and skips mode and toast setup.
        if (isInEditMode()) {
            topBar.setBackgroundColor(Color.GRAY);
            panel.setBackgroundColor(Color.GRAY);
            return;
        }
        mode = getStartMode();
        setMode(mode);
        hideToast();
    }

    public void nextMode() {
        int length = bgBar.MODES.length;
        // If the current mode is not in MODES, index stays 0 and the next mode is MODES[1], or
        // MODES[0] when MODES has one entry. With three modes, the last (index 2) wraps to index
        // 0.
        int index = 0;
        for (int i = 0; i < length; i ++) {
            if (bgBar.MODES[i] == mode) {
                index = i;
                break;
            }
        }
        // step to the following mode, wrapping around at the end
        index++;
        if (index == length) {
            index = 0;
        }
        setMode(bgBar.MODES[index]);
    }

    /**
     * mode is a value taken from MODES.
     */
    public void setMode(int mode) {
        // The layout is applied before the field is updated; the transition ends later, so its
        // listener already sees the new mode.
        applyLayout(mode);
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    private void applyLayout(int mode) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(baseConstraints);
        // Mode 2 moves both bars off screen, mode 0 gives a 3:4 window with the top bar hidden
        // above, and other modes use the base layout.
        switch(mode) {
            case 2:
                // move the top bar above and the panel below the screen
                constraintSet.connect(R.id.camera_bg_top_bar, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                constraintSet.connect(R.id.camera_bg_panel, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                break;
            case 0:
                constraintSet.setDimensionRatio(R.id.camera_bg_window, "3:4");
                constraintSet.connect(R.id.camera_bg_top_bar, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                break;
        }
        // Starting the delayed transition before applyTo makes the constraint change animate
        // instead of jumping.
        TransitionManager.beginDelayedTransition(this, transition);
        constraintSet.applyTo(this);
    }

    public void setCallback(ModeChangeListener listener) {
        modeListener = listener;
    }

    /**
     * The toast stays visible until hideToast; there is no timeout.
     */
    public void showToast(String msg) {
        toast.setText(msg);
        toast.setVisibility(VISIBLE);
    }

    public void hideToast() {
        toast.setVisibility(GONE);
    }

    /**
     * The first listed mode is the starting one.
     */
    private int getStartMode() {
        return bgBar.MODES[0];
    }

    @Override
    public void onTransitionStart(Transition transition) {

    }

    /**
     * Fires only on completion, after setMode has stored the mode. A cancelled transition
     * sends no notification.
     */
    @Override
    public void onTransitionEnd(Transition transition) {
        if (modeListener != null) {
            modeListener.onModeChanged(mode);
        }
    }

    @Override
    public void onTransitionCancel(Transition transition) {

    }

    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }
}
