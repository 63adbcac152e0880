// Stand-in for MagicViewPager's ScaleInTransformer (com.zhy.magicviewpager, not served here): the
// page in the middle shows at full size, its neighbours shrink towards minScale as they move away.
package com.zhy.magicviewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleInTransformer implements ViewPager.PageTransformer {
    private final float minScale;

    public ScaleInTransformer(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View page, float position) {
        float scale = minScale;
        if (position >= -1 && position <= 1) {
            scale = 1 - Math.abs(position) * (1 - minScale);
        }
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
