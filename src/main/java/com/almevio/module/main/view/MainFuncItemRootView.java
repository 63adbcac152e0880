/*
 * Ties the view's height to its width by dividing by ratio, and lets children draw beyond its
 * bounds.
 */
package com.almevio.module.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MainFuncItemRootView extends FrameLayout {

    private float ratio = 1.2565217f;

    public MainFuncItemRootView(Context context) {
        this(context, null);
    }

    public MainFuncItemRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainFuncItemRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is kept as given; with the default ratio a 300 px width gives (int) 238.75 = 238
        // px, and the EXACTLY spec overrides the parent's height request.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     *
     * @param ratio  view的宽/高
     */
    public void setRatio(float ratio) {
        // Used only in onMeasure, so the new ratio applies at the next measure pass.
        this.ratio = ratio;
    }

}
