package com.almevio.module.edit.view.beauty;

import android.content.Context;

/**
 * Hip shaping: the swelling of BustyAdjustView, on two larger circles over the hips.
 */
public class ButtockAdjustView extends BustyAdjustView {

    public ButtockAdjustView(Context context) {
        super(context);
    }

    @Override
    float[] initialCenters(int w, int h) {
        return new float[]{w * 0.35f, h * 0.62f, w * 0.65f, h * 0.62f};
    }

    @Override
    float initialRadius(int w, int h) {
        return Math.min(w, h) * 0.16f;
    }
}
