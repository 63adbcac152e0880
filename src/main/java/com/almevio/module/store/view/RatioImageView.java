/*
 * Image view whose height is its measured width times a ratio read from XML, with a default of 1
 * for a square.
 */
package com.almevio.module.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.almevio.camera.R;

public class RatioImageView extends AppCompatImageView {
    private float ratio;

    /**
     * @see #RatioImageView(Context, AttributeSet, int)
     */
    public RatioImageView(Context context) {
        // With no attributes given, the ratio falls back to 1.
        this(context, null);
    }

    /**
     * @see #RatioImageView(Context, AttributeSet, int)
     */
    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @see #readAttributes(AttributeSet)
     */
    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 解析属性
        readAttributes(attrs);
    }

    /**
     * 读取 xml 配置中的属性值；
     *
     * @param attrs 属性集合
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        // Index 0 is the first attribute in the RatioImageView styleable; when it is absent, the
        // ratio is 1.
        ratio = arr.getFloat(0, 1);
        // Returns the array to the shared pool, so it must not be read afterward.
        arr.recycle();
    }

    /**
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width stays as measured: width 400 with ratio 0.5 gives height 200, whatever the
        // parent's height spec says.
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * ratio));
    }
}
