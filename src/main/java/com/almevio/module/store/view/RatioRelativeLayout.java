package com.almevio.module.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.almevio.camera.R;

public class RatioRelativeLayout extends RelativeLayout
{
    private float ratio;
    private int measuredSpec;

    /**
     * @see #RatioRelativeLayout(Context, AttributeSet, int)
     */
    public RatioRelativeLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * @see #readAttributes(AttributeSet)
     */
    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // 解析属性
        readAttributes(attrs);
    }

    /**
     * 读取 xml 配置中的属性值；
     *
     * @param attrs 属性集合
     */
    private void readAttributes(AttributeSet attrs)
    {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.RatioRelativeLayout);
        // The ratio is 1 when the attribute is unset.
        ratio = arr.getFloat(0, 1);
        arr.recycle();
    }

    /**
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every measure pass applies the ratio, so the height follows each new width. A new layout
        // is requested only when that height changes.
        // For example, width 720 with ratio 0.75 gives an exact 540 px height.
        int heightSpec = MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * ratio), MeasureSpec.EXACTLY);
        if(measuredSpec != heightSpec) {
            measuredSpec = heightSpec;
            requestLayout();
        }
        setMeasuredDimension(getMeasuredWidth(), MeasureSpec.getSize(measuredSpec));
    }
}
