/*
 * Image view whose height is tied to the device screen width rather than to the height its parent
 * offers.
 */
package com.almevio.module.store.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.quaberio.utils.DensityUtils;

public class BannerImageView extends AppCompatImageView {
    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // height is a fixed fraction of the screen width
        setMeasuredDimension(widthMeasureSpec, (int) (DensityUtils.getScreenWidth(getContext()) * 0.612f));
    }
}
