/*
 * Review screen for a captured photo with close, edit and save buttons. showImage posts to the
 * view's thread, stores the bitmap, restyles the buttons and layout for the current photo mode,
 * shows the view and starts a PageTimer named "finish". hide, pauseTracker and resumeTracker
 * control that timer. Clicks go to a CameraDoneListener, and save also hides the screen. Each
 * layout is built from the constraints captured at inflation.
 */
package com.almevio.module.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.View;

import com.almevio.camera.R;
import com.quaberio.photoview.PhotoView;

import unnamed.CameraSettings;
import unnamed.PageTimer;

public class CameraDoneView extends ConstraintLayout implements View.OnClickListener,
        ModeChangeListener {

    private ControlPanelImgView closeButton;
    private ControlPanelImgView saveButton;
    private PageTimer eventTracker;
    private PhotoView photoView;
    private CameraDoneListener callback;
    private Bitmap bitmap;
    private View editButton;
    /**
     * Snapshot of the inflated layout; updateLayout copies it so changes from earlier modes do not
     * accumulate.
     */
    private ConstraintSet baseConstraints = new ConstraintSet();

    public CameraDoneView(Context context) {
        this(context, null);
    }

    public CameraDoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraDoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor no views are bound, so the click handlers and base constraints stay
        // unset.
        if (isInEditMode()) {
            return;
        }
        closeButton = findViewById(R.id.ibtn_close);
        saveButton = findViewById(R.id.ibtn_save);
        photoView = findViewById(R.id.photo_view);
        editButton = findViewById(R.id.ibtn_edit);
        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        baseConstraints.clone(this);
    }

    public void showImage(final Bitmap bmp, final int rotate) {
        post(new Runnable() {
            @Override
            public void run() {
                bitmap = bmp;
                // Order matters: onModeChanged applies the mode colour and layout, then
                // setModeAndRotation overrides the colours with its rotation-aware rule.
                onModeChanged(CameraSettings.getPhotoMode());
                setModeAndRotation(CameraSettings.getPhotoMode(), rotate);
                photoView.setImageBitmap(bitmap);
                CameraDoneView.this.setVisibility(VISIBLE);
                // A fresh timer for each shown image; hide stops and discards it.
                eventTracker = new PageTimer("finish");
                eventTracker.start();
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
        onHidden();
        if (eventTracker != null) {
            eventTracker.stop();
            eventTracker = null;
        }
    }

    public void resumeTracker() {
        if (eventTracker != null) {
            eventTracker.start();
        }
    }

    public void pauseTracker() {
        if (eventTracker != null) {
            eventTracker.stop();
        }
    }

    @Override
    public void onModeChanged(int modeIndex) {
        // Mode 2 gets the light colour resource, every other mode the dark one.
        int color = modeIndex == 2 ? R.color.panel_item_light : R.color.panel_item_dark;
        closeButton.setColor(color);
        saveButton.setColor(color);
        updateLayout(modeIndex);
    }

    public void setModeAndRotation(int modeIndex, int rotate) {
        // Light only for mode 2 with a rotation other than 90 or 270; for example mode 2 at 90
        // gives dark, and any other mode gives dark.
        int color = (modeIndex != 2 || rotate == 90 || rotate == 270) ? R.color.panel_item_dark : R.color.panel_item_light;
        closeButton.setColor(color);
        saveButton.setColor(color);
        updateLayout(modeIndex);
    }

    private void updateLayout(int modeIndex) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(baseConstraints);
        // Mode 2 detaches the window's constraints and pushes the bars off screen, mode 0 gives a
        // 3:4 window with the top bar above the screen, and other modes keep the base layout.
        switch(modeIndex) {
            case 2:
                // move the top bar above and the panel below the screen
                constraintSet.clear(R.id.camera_bg_window);
                constraintSet.connect(R.id.camera_bg_top_bar, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                constraintSet.connect(R.id.camera_bg_panel, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                break;
            case 0:
                constraintSet.setDimensionRatio(R.id.camera_bg_window, "3:4");
                constraintSet.connect(R.id.camera_bg_top_bar, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                break;
        }
        constraintSet.applyTo(this);
    }

    private void onHidden() {
    }

    public void setCallback(CameraDoneListener listener) {
        callback = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing.
        if (callback == null) {
            return;
        }
        if (v == closeButton) {
            callback.onClose(this);
        } else if (v == editButton) {
            callback.onEdit(bitmap);
        }
        else if (v == saveButton) {
            callback.onSave(bitmap);
            hide();
        }
    }

    /**
     * Back closes the screen only while it is shown in the view hierarchy, and it calls the
     * listener without checking it, so one must be set.
     */
    public boolean handleBackPress() {
        if (isShown()) {
            callback.onClose(this);
            return true;
        }
        return false;
    }

    public interface CameraDoneListener {
        void onSave(Bitmap bitmap);
        void onEdit(Bitmap bitmap);
        void onClose(CameraDoneView view);
    }
}
