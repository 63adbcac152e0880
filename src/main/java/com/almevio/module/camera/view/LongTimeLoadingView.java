/*
 * Adds an indeterminate ProgressBar in code, centred in the frame. Every constructor ends in the
 * three-argument one, so the indicator is there however the view is created.
 */
package com.almevio.module.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Loading overlay for work that takes a while: a spinning indicator in the middle.
 */
public class LongTimeLoadingView extends FrameLayout {

    public LongTimeLoadingView(Context context) {
        this(context, null);
    }

    public LongTimeLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongTimeLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // WRAP_CONTENT with CENTER gravity keeps the spinner at its own size in the middle,
        // whatever size the frame gets.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
