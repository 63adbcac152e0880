/*
 * Draws a pulsing circular backdrop behind the layout's children: a ripple circle whose radius
 * swings out and back, a shadowed disc, a gradient disc, and then the children on top. onMeasure
 * sets the disc diameter from the screen width and scale. onSizeChanged builds the gradient and
 * shadow for the final size. Each animator tick sets currentRadius and redraws. The animator
 * starts in the constructor, stops while the view is hidden and starts again when it is shown.
 */
package com.almevio.module.main.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.app.OneApplication;
import com.quaberio.utils.DensityUtils;

public class AnimationStoreBgView extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Extra ring width, in pixels, that the ripple grows past the disc; on a 1080 px wide screen
     * it is (int) 35.64 = 35.
     */
    private static final int rippleMargin = (int) (DensityUtils.getScreenWidth(OneApplication.getContext()) * 0.033);
    private float scale = 1; //缩放倍数
    private int diameter; // 底部图形直径
    private float currentRadius; // 波纹半径
    private Paint shadowPaint;
    private Paint gradientPaint;
    private Paint fillPaint;
    private Shader gradientShader;
    private ValueAnimator pulseAnimator;

    public AnimationStoreBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationStoreBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaintsAndAnimator();
        setLayerType(LAYER_TYPE_SOFTWARE, null); //开启后才能使用Paint.setShadowLayer()
    }

    private void initPaintsAndAnimator() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x21f5ad23);

        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pulseAnimator = new ValueAnimator();
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Runs the fraction from 0 to 1 over one second, then from 1 back to 0, without end, so
        // the ripple grows and shrinks.
        pulseAnimator.setFloatValues(0, 1f);
        pulseAnimator.setDuration(1000);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.addUpdateListener(this);
        pulseAnimator.start();

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setAlpha(178);
    }

    /**
     * onMeasure is the only place the diameter is computed, so requestLayout is what makes a new
     * scale show.
     */
    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        // With diameter 299 and margin 35, diameter / 2 is the integer 149, so the radius runs
        // from 149 to 184; before the first measure diameter is 0.
        currentRadius = diameter / 2 + fraction * rippleMargin;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        //绘制波纹
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, currentRadius, fillPaint);
        //绘制圆形阴影
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, diameter / 2, shadowPaint);
        //绘制圆形渐变
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, diameter / 2, gradientPaint);

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On a 1080 px screen at scale 1, diameter is (int) 299.16 = 299 and side is 299 + 2 * 35
        // = 369, room for the ripple's full 184 radius; both specs are EXACTLY, so the view is
        // always square.
        diameter = (int) (DensityUtils.getScreenWidth(getContext()) * 0.277 * scale);
        int side = diameter + rippleMargin * 2;
        super.onMeasure(MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the view's bounds diagonally, so it must be rebuilt for each size;
        // the shadow has blur 10 and a 2 dp downward offset.
        gradientShader = new LinearGradient(0, 0, w, h, new int[]{0xfff5af29, 0xfff57f29}, null, Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradientShader);
        shadowPaint.setShadowLayer(10, 0, DensityUtils.dpToPx(OneApplication.getContext(), 2), 0xfff5af29);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pulseAnimator.cancel();
        if (pulseAnimator != null) {
            pulseAnimator.removeAllListeners();
            pulseAnimator.removeAllUpdateListeners();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (pulseAnimator != null) {
            if (visibility == View.VISIBLE) {
                if (!pulseAnimator.isRunning()) {
                    // A detach removed the update listener; it is put back once, so the ripple
                    // moves again.
                    pulseAnimator.removeUpdateListener(this);
                    pulseAnimator.addUpdateListener(this);
                    pulseAnimator.start();
                }
            } else {
                pulseAnimator.cancel();
            }
        }
    }

}
