package com.almevio.module.edit.view.beauty;

import android.content.Context;

/**
 * Body slimming: a circle marks the middle of the body and the width of the band around it;
 * the slider, from 50, draws the band towards its middle line (above 50) or widens it (below).
 */
public class RefineAdjustView extends WarpAdjustView {

    public RefineAdjustView(Context context) {
        super(context);
    }

    @Override
    float[] initialCenters(int w, int h) {
        return new float[]{w * 0.5f, h * 0.5f};
    }

    @Override
    float initialRadius(int w, int h) {
        return w * 0.3f;
    }

    @Override
    int neutralProgress() {
        return 50;
    }

    @Override
    void warpPoint(Step step, float x, float y, float[] out) {
        float dx = x - step.centers[0];
        float u2 = dx * dx / (step.radius * step.radius);
        if (u2 < 1) {
            x = step.centers[0] + dx * (1 - step.strength * (1 - u2) * (1 - u2));
        }
        out[0] = x;
        out[1] = y;
    }
}
