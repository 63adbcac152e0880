/*
 * Lets the user rotate and flip one collage picture in a dialog and reports the final angle and
 * flip flags on confirm. onCreate links the bar to the rotation view. setRotateBitmap then resets
 * that view, loads the bitmap and registers the dialog as the bar's finish listener, so it must
 * run after onCreate.
 */
package com.almevio.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.almevio.camera.R;
import com.almevio.module.edit.view.EditFinishListener;
import com.almevio.module.edit.view.RotationView;
import com.almevio.module.edit.view.base.BaseBarView;

import unnamed.BaseEventTracker;

public class CollageRotateDialog extends BaseDialog implements EditFinishListener {

    private CollageRotateBarView rotateBarView;

    private RotationView rotationView;

    private OnRotateConfirmListener rotateListener;

    public CollageRotateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rotateBarView = findViewById(R.id.collage_rotation_bar);
        rotationView = findViewById(R.id.collage_rotation_view);

        rotateBarView.setBarType(BaseBarView.BarType.EDIT);
        // The bar drives the rotation view directly; the dialog reads its state only when editing
        // ends.
        rotateBarView.setRotationView(rotationView);
    }

    public void setRotateBitmap(Bitmap sourceBitmap) {
        // Reset before loading, so the angle and flips of an earlier picture don't carry over.
        rotationView.reset();
        rotationView.setImageBitmap(sourceBitmap);

        rotateBarView.setOnEditFinishListener(this);
    }

    @Override
    public void onEditFinish(boolean cancel, int subIndex) {
        // Values come from rotationView, not the bar; a cancel only dismisses, and a null listener
        // is skipped.
        if (!cancel) {
            BaseEventTracker.event("collage_single_rotate_save_c").send();
            float viewRotate = rotationView.getViewRotate();
            if (rotateListener != null) {
                rotateListener.onRotateConfirmed(viewRotate, rotationView.isFlipHorizontal(), rotationView.isFlipVertical());
            }

        }
        // Dismissed in both cases, after the listener has run.
        dismiss();
    }

    public void setRotateListener(OnRotateConfirmListener onRotateConfirmListener) {
        this.rotateListener = onRotateConfirmListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_picture_rotate;
    }

    public interface OnRotateConfirmListener {

        void onRotateConfirmed(float viewRotate, boolean horizontalFlipped, boolean verticalFlipped);
    }
}
