package com.almevio.module.edit.view.beauty;

import android.content.Context;

/**
 * Breast enlarging: two circles over the chest; the slider, from 0, swells the picture inside
 * them.
 */
public class BustyAdjustView extends WarpAdjustView {

    public BustyAdjustView(Context context) {
        super(context);
    }

    @Override
    float[] initialCenters(int w, int h) {
        return new float[]{w * 0.38f, h * 0.4f, w * 0.62f, h * 0.4f};
    }

    @Override
    float initialRadius(int w, int h) {
        return Math.min(w, h) * 0.12f;
    }

    @Override
    int neutralProgress() {
        return 0;
    }

    /**
     * Pushes points away from each centre, most at half the radius and not at all at the rim, so
     * the swelling joins the rest of the picture without a seam.
     */
    @Override
    void warpPoint(Step step, float x, float y, float[] out) {
        float amount = step.strength * 0.5f;
        for (int i = 0; i + 1 < step.centers.length; i += 2) {
            float dx = x - step.centers[i];
            float dy = y - step.centers[i + 1];
            float u2 = (dx * dx + dy * dy) / (step.radius * step.radius);
            if (u2 < 1) {
                float factor = 1 + amount * (1 - u2) * (1 - u2);
                x = step.centers[i] + dx * factor;
                y = step.centers[i + 1] + dy * factor;
            }
        }
        out[0] = x;
        out[1] = y;
    }
}
