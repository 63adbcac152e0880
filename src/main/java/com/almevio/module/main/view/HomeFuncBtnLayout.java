/*
 * Forces the layout's width to 22.8% of the screen width, whatever the parent allows, while the
 * height spec passes through unchanged; on a 1080 px screen the width is (int) 246.24 = 246.
 */
package com.almevio.module.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.ScreenUtils;

public class HomeFuncBtnLayout extends LinearLayout {

    public HomeFuncBtnLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeFuncBtnLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (ScreenUtils.screenWidth * 0.228f), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
