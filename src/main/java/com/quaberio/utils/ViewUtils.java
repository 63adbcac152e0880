package com.quaberio.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /** Whether child (which may be null) is a direct child of parent. */
    public static boolean containsView(ViewGroup parent, View child) {
        return parent.indexOfChild(child) >= 0;
    }
}
