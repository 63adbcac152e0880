package com.bumptech.glide.request.target;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The layer an ad holder shows its ad in. It tells the holder when it shows, hides and is taken off
 * the window, which removes the holder's ad.
 */
public class LifeAdLayout extends FrameLayout {
    private final LifecycleListener listener;

    public LifeAdLayout(Context context, LifecycleListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener.onDestroy();
        listener.onAdRemoved();
    }

    public interface LifecycleListener extends unnamed.LifecycleListener {
        void onAdRemoved();
    }
}
