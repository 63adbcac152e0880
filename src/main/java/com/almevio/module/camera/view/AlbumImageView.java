/*
 * Draws the button's bitmap clipped to the shape of the bg_album_btn drawable.
 */
package com.almevio.module.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.almevio.camera.R;

public class AlbumImageView extends ControlPanelImgView {
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private Drawable overlayDrawable;
    private Paint paint;

    public AlbumImageView(Context context) {
        this(context, null);
    }

    public AlbumImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Mode changes leave this view unchanged.
     */
    @Override
    public void onModeChanged(int mode) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The overlay and paint are created on first draw; a null paint marks that setup has not
        // happened yet.
        if (paint == null) {
            overlayDrawable = getResources().getDrawable(R.drawable.bg_album_btn);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(xfermode);
        }
        if (getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            // The overlay goes into an offscreen layer first, then SRC_IN keeps bitmap pixels only
            // where the overlay has coverage, and restoring the layer composites the result. The
            // bitmap is drawn at its own size from the top-left, and a non-bitmap drawable draws
            // nothing because super.onDraw is never called.
            int marker = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            overlayDrawable.setBounds(0, 0, getWidth(), getHeight());
            overlayDrawable.draw(canvas);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restoreToCount(marker);
        }
    }
}
