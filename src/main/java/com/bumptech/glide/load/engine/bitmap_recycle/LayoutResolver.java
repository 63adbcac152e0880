package com.bumptech.glide.load.engine.bitmap_recycle;

import android.content.Context;

import com.facebook.internal.AdSession;
import com.skrr.ness.R;

/** The layouts an ad holder shows an ad session in: the holder frame and the ad itself. */
public class LayoutResolver {
    public static int getHolderLayout(Context context, AdSession session) {
        return R.layout.layout_ad_holder;
    }

    public static int getAdLayout(Context context, AdSession session) {
        return R.layout.layout_ad_content;
    }
}
