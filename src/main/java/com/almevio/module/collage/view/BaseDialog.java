/*
 * Subclasses supply a layout id. onCreate sets it as the content, then stretches the window to the
 * parent in both directions under the fullscreen no-title theme chosen in the constructor.
 */
package com.almevio.module.collage.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * A full-screen dialog showing the layout of getLayoutId().
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Window window = getWindow();
        // getWindow can return null; the size is then left as it is.
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
