// Stand-in for the GPU renderer's GPUImageView (com.library.gpuimage, the maker's fork of GPUImage
// for Android): no GL. It shows its picture whole and centred, unfiltered, and tells its
// OnHoldListener when a finger goes down on it and comes up again.
package com.library.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GPUImageView extends FrameLayout {
    public interface OnHoldListener {
        void onHoldStart();

        void onHoldStop();

        String getStatisticsName();
    }

    /**
     * Kept for subclasses that set its render mode; it is never shown and nothing renders to it.
     */
    protected GLSurfaceView mGLSurfaceView;
    private final ImageView imageView;
    private final GPUImage gpuImage;
    private GPUImageFilter filter;
    private OnHoldListener holdListener;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGLSurfaceView = new GLSurfaceView(context) {
            @Override
            public void setRenderMode(int renderMode) {
            }
        };
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gpuImage = new GPUImage(context);
    }

    /**
     * The picture always shows whole and centred, the one scale type there is.
     */
    public void setScaleType(GPUImage.ScaleType scaleType) {
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        imageView.setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        gpuImage.setFilter(filter);
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /**
     * A filter never changes the picture, so there is nothing to draw again.
     */
    public void requestRender() {
    }

    public int getSurfaceViewWidth() {
        return imageView.getWidth();
    }

    public int getSurfaceViewHeight() {
        return imageView.getHeight();
    }

    public void setHoldListener(OnHoldListener holdListener) {
        this.holdListener = holdListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (holdListener == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            holdListener.onHoldStart();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            holdListener.onHoldStop();
        }
        return true;
    }
}
