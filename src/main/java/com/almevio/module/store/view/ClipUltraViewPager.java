package com.almevio.module.store.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quaberio.ultraviewpager.UltraViewPager;

/**
 * A pager that keeps its neighbour pages alive, so they show beside the current one where the
 * parent does not clip them.
 */
public class ClipUltraViewPager extends UltraViewPager {

    public ClipUltraViewPager(Context context) {
        this(context, null);
    }

    public ClipUltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(3);
    }
}
