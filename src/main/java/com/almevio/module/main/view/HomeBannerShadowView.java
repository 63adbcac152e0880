/*
 * Shows a banner image in a rounded child view inset from the layout's edges, and once a real
 * image is set paints a stretched nine-patch shadow in the strip below it. Until then the child
 * shows a placeholder icon on a grey background with no shadow; setImageBitmap and
 * setImageResource switch to crop mode, clear the background and turn the shadow on.
 */
package com.almevio.module.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almevio.camera.R;
import com.app.OneApplication;
import com.quaberio.utils.DensityUtils;

public class HomeBannerShadowView extends RelativeLayout {

    private RoundImageView imageView;
    /**
     * Insets around the child image; shadowBottom is also the height of the shadow strip.
     */
    private static final int shadowLeft = DensityUtils.dpToPx(OneApplication.getContext(), 10); //边框阴影距离左侧距离
    private static final int shadowRight = DensityUtils.dpToPx(OneApplication.getContext(), 10); //边框阴影距离右侧距离
    private static final int shadowTop = DensityUtils.dpToPx(OneApplication.getContext(), 0); //边框阴影距离顶部距离
    private static final int shadowBottom = DensityUtils.dpToPx(OneApplication.getContext(), 31.3f); //边框阴影距离底部距离
    private Bitmap shadowBitmap;
    private RectF shadowRect;
    private int radius = 0;
    private boolean hasImage = false;

    public HomeBannerShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBannerShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowRect = new RectF();
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);

        imageView = new RoundImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundColor(0xffe5e5e5);
        imageView.setImageResource(R.drawable.icon_photo_default);
        imageView.setRadius(radius);
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = shadowLeft;
        params.topMargin = shadowTop;
        params.rightMargin = shadowRight;
        params.bottomMargin = shadowBottom;
        addView(imageView, params);
        // Decoded once here and reused for every draw.
        shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_banner_shadow);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (hasImage) {
            //绘制底部渐变效果的图片
            shadowRect.set(shadowLeft, getHeight() - shadowBottom, getWidth() - shadowRight, getHeight());
            new NinePatch(shadowBitmap, shadowBitmap.getNinePatchChunk(), null).draw(canvas, shadowRect);
        }
        super.dispatchDraw(canvas);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // hasImage is never reset afterwards, so the shadow stays on once any image is set.
        imageView.setBackgroundColor(0x0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        this.hasImage = true;
        this.invalidate();
    }

    public void setImageResource(int resId) {
        imageView.setBackgroundColor(0x0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(resId);
        this.hasImage = true;
        this.invalidate();
    }

    /**
     * radius starts at 0, so corners are square until this is called.
     */
    public void setImageRadius(int radius) {
        this.radius = radius;
        imageView.setRadius(this.radius);
        this.invalidate();
    }

}
