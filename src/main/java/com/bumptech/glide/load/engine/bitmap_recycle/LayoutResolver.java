package com.bumptech.glide.load.engine.bitmap_recycle;

import android.content.Context;

import com.facebook.internal.stickerView;
import com.skrr.ness.R;

/** The layouts an ad holder shows an ad session in: the holder frame and the ad itself. */
public class LayoutResolver {
    public static int getHolderLayout(Context context, stickerView session) {
        return R.layout.layout_ad_holder;
    }

    public static int getAdLayout(Context context, stickerView session) {
        return R.layout.layout_ad_content;
    }
}
