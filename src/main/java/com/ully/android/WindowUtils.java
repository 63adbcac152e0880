package com.ully.android;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class WindowUtils {

    /** Lets the dialog's own layout draw its shape: no window frame behind it. */
    public static void setupDialogWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
