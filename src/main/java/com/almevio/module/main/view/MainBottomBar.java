/*
 * Bottom bar with a center button whose clicks go to an OnCenterClickListener, plus a
 * CoordinatorLayout behavior that slides the bar off-screen on upward scrolls and back on downward
 * ones. On its first measure the bar attaches the behavior, when the parent is a
 * CoordinatorLayout, passing realHeight from a dimension resource. The behavior keeps the last
 * scroll or fling direction and a hidden flag, and starts a slide only when the direction changes
 * that state.
 */
package com.almevio.module.main.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.almevio.camera.R;

public class MainBottomBar extends FrameLayout implements View.OnClickListener {

    private FrameLayout centerButton;
    private int realHeight = 0; //底部控件的真实高度
    private boolean translationEnabled = true; //是否允许底部控件可以隐藏至屏外
    private boolean translationInitialized = false; //是否已经完成可隐藏至屏外的配置
    private MainBottomBehavior behavior;
    private OnCenterClickListener centerClickListener;

    public MainBottomBar(Context context) {
        this(context, null);
    }

    public MainBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_main_bottom_bar, this);
        // Minimum distance the behavior slides the bar down; the view's own height is used when
        // larger.
        realHeight = getResources().getDimensionPixelSize(R.dimen.main_bottom_bar_real_height);
        centerButton = findViewById(R.id.main_bottom_center_btn);
        centerButton.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Done at measure time rather than in the constructor because the parent and its layout
        // params exist only once the bar is added; the flag limits this to once.
        if (!translationInitialized) {
            setBehaviorTranslationEnabled(translationEnabled);
            translationInitialized = true;
        }
    }

    /**
     * Creates the behavior on the first call and updates it afterwards, so its hidden state
     * survives; with any other parent only the flag is stored, and the first measure applies it if
     * it has not run yet.
     */
    public void setBehaviorTranslationEnabled(boolean enabled) {
        translationEnabled = enabled;
        if (getParent() instanceof CoordinatorLayout) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (behavior == null) {
                behavior = new MainBottomBehavior(enabled, realHeight);
            } else {
                behavior.updateTranslationConfig(enabled, realHeight);
            }
            ((CoordinatorLayout.LayoutParams) lp).setBehavior(behavior);
        }
    }

    @Override
    public void onClick(View v) {
        if (centerClickListener == null) return;
        if (v == centerButton) {
            centerClickListener.onCenterClick();
        }
    }

    public void setCallback(OnCenterClickListener callback) {
        centerClickListener = callback;
    }

    public interface OnCenterClickListener {
        void onCenterClick();
    }

    public static class MainBottomBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
        private static final Interpolator interpolator = new LinearOutSlowInInterpolator();

        private boolean enabled = true; //属性开关，可支持配置
        private boolean hidden = false; //标识是否已经隐藏
        private int bottomBarHeight = 0;
        private int lastDirection = 0; //记录上次滑动方向
        private int touchSlop;
        private ViewPropertyAnimatorCompat animator;

        /**
         * Used when the behavior is named in layout XML; bottomBarHeight stays 0 there, so hiding
         * slides by the view height.
         */
        public MainBottomBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MainBottomBehavior(boolean enabled, int bottomBarHeight) {
            this.enabled = enabled;
            this.bottomBarHeight = bottomBarHeight;
        }

        public void updateTranslationConfig(boolean enabled, int bottomBarHeight) {
            this.enabled = enabled;
            this.bottomBarHeight = bottomBarHeight;
        }

        @Override
        public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
            // Only vertical nested scrolls are accepted, so horizontal ones never reach
            // onNestedScroll.
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
            // Computed on first use because the constructor MainBottomBar uses has no context; it
            // is half the platform's scaled slop.
            if (touchSlop == 0) {
                touchSlop = ViewConfiguration.get(child.getContext()).getScaledTouchSlop() / 2;
            }

            //忽略小于半个触摸阈值的滑动
            if (Math.abs(dyConsumed) < touchSlop) {
                return;
            }
            //滑动方向：1为上拉，-1为下拉
            if (dyConsumed < 0) {
                lastDirection = -1;
            } else if (dyConsumed > 0) {
                lastDirection = 1;
            }
            //根据滑动方向更新UI(向上滑动隐藏，向下滑动显示)
            animateForDirection(child, lastDirection);
        }

        @Override
        public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
            // Re-applies the last direction when scrolling ends; the hidden flag makes this do
            // nothing if the bar is already in that state.
            animateForDirection(child, lastDirection);
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
        }

        @Override
        public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, float velocityX, float velocityY) {
            // Positive velocity counts as hiding, zero or negative as showing; the fling is not
            // consumed, and the direction is acted on at the next scroll step or at scroll end.
            lastDirection = velocityY > 0 ?1 : -1;
            return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
        }

        //根据滑动方向更新UI
        private void animateForDirection(V view, int direction) {
            //开关关闭则忽略任何操作
            if (!enabled) return;

            // hidden is flipped before sliding, so further events in the same direction do not
            // restart the animation.
            if (direction == -1 && hidden) {
                //显示
                hidden = false;
                slideTo(view, 0, false, true);
            } else if (direction == 1 && !hidden) {
                //隐藏
                hidden = true;
                // With a view 56 px high and bottomBarHeight 70, the bar moves 70 px, fully below
                // its laid-out position even when measured shorter.
                slideTo(view, Math.max(view.getHeight(), bottomBarHeight), false, true);
            }
        }

        //底部Bar平移
        private void slideTo(V view, int translation, boolean force, boolean animate) {
            if (!enabled && !force) {
                return;
            }
            prepareAnimator(view, animate);
            animator.translationY(translation).start();
        }

        //初始化或更新动画
        private void prepareAnimator(V view, boolean animate) {
            // Created once for the first view given; later calls cancel the running slide so the
            // new one starts from the bar's current translation.
            if (animator == null) {
                animator = ViewCompat.animate(view);
                // 300 ms when animating, 0 to jump straight there.
                animator.setDuration(animate ? 300 : 0);
                animator.setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(View view) {
                    }
                });
                animator.setInterpolator(interpolator);
            } else {
                animator.setDuration(animate ? 300 : 0);
                animator.cancel();
            }
        }

    }

}
