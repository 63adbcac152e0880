/*
 * Shows a ViewPager whose page indicator is drawn over the pages on every frame. initIndicator
 * creates an unbuilt IndicatorBuilder, the setters fill in its fields, and build() marks it built
 * and asks for a redraw. From then on dispatchDraw draws the indicator after the pages, for as
 * many dots as the adapter has items. Setters called after build() change fields the next draw
 * reads, but they do not request a redraw themselves.
 */
package com.quaberio.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * ViewPager with an optional page indicator: one dot per page, the current page's dot drawn with
 * the focus drawable, the row placed by gravity inside the pager's bounds grown by the margins.
 */
public class UltraViewPager extends ViewPager {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * Null until initIndicator; calling initIndicator again replaces the builder with an unbuilt
     * one, which hides the indicator until its build().
     */
    private IndicatorBuilder indicator;

    public UltraViewPager(Context context) {
        super(context);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts a new indicator; it shows once its builder's build() is called.
     */
    public void initIndicator() {
        indicator = new IndicatorBuilder();
    }

    public IndicatorBuilder getIndicator() {
        return indicator;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Skipped while there is no adapter, since the dot count comes from it.
        if (indicator != null && indicator.built && getAdapter() != null) {
            indicator.draw(canvas, getAdapter().getCount());
        }
    }

    public class IndicatorBuilder {

        private Orientation orientation = Orientation.HORIZONTAL;
        private int focusResId, normalResId;
        private int indicatorPadding;
        private int marginLeft, marginTop, marginRight, marginBottom;
        private int gravity = Gravity.CENTER;
        /**
         * Set only by build(); dispatchDraw reads it to decide whether to draw at all.
         */
        private boolean built;

        public IndicatorBuilder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public IndicatorBuilder setFocusResId(int focusResId) {
            this.focusResId = focusResId;
            return this;
        }

        public IndicatorBuilder setNormalResId(int normalResId) {
            this.normalResId = normalResId;
            return this;
        }

        /**
         * @param padding space between two dots, in pixels
         */
        public IndicatorBuilder setIndicatorPadding(int padding) {
            indicatorPadding = padding;
            return this;
        }

        public IndicatorBuilder setMargin(int left, int top, int right, int bottom) {
            marginLeft = left;
            marginTop = top;
            marginRight = right;
            marginBottom = bottom;
            return this;
        }

        public IndicatorBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public IndicatorBuilder build() {
            built = true;
            // Requests a fresh dispatchDraw so the indicator appears without waiting for a scroll.
            invalidate();
            return this;
        }

        private void draw(Canvas canvas, int count) {
            // Both drawables are looked up again on every draw.
            Drawable focus = getResources().getDrawable(focusResId);
            Drawable normal = getResources().getDrawable(normalResId);
            // Each dot slot takes the larger size of the two drawables, so focused and normal dots
            // sit in the same grid.
            final int dotWidth = Math.max(focus.getIntrinsicWidth(), normal.getIntrinsicWidth());
            final int dotHeight = Math.max(focus.getIntrinsicHeight(), normal.getIntrinsicHeight());
            // Nothing to draw with no pages or with drawables that have no intrinsic size.
            if (count <= 0 || dotWidth <= 0 || dotHeight <= 0) {
                return;
            }
            final boolean horizontal = orientation == Orientation.HORIZONTAL;
            // Example, horizontal with 3 pages, 10 px dots and 5 px padding: 3*10 + 2*5 = 40 px
            // wide and 10 px high.
            final int rowWidth = horizontal ? count * dotWidth + (count - 1) * indicatorPadding : dotWidth;
            final int rowHeight = horizontal ? dotHeight : count * dotHeight + (count - 1) * indicatorPadding;
            // The pager's content scrolls; the indicator stays where the pager is.
            Rect container = new Rect(getScrollX() + marginLeft, getScrollY() + marginTop,
                    getScrollX() + getWidth() - marginRight, getScrollY() + getHeight() - marginBottom);
            Rect row = new Rect();
            // Places the rowWidth by rowHeight box inside the container according to gravity,
            // which is centred unless setGravity was called.
            Gravity.apply(gravity, rowWidth, rowHeight, container, row);
            for (int i = 0; i < count; i++) {
                Drawable dot = i == getCurrentItem() ? focus : normal;
                // Each step moves one dot plus padding; with the example above, dot 2 starts at
                // row.left + 2*15 = 30.
                int left = row.left + (horizontal ? i * (dotWidth + indicatorPadding) : 0);
                int top = row.top + (horizontal ? 0 : i * (dotHeight + indicatorPadding));
                dot.setBounds(left, top, left + dotWidth, top + dotHeight);
                dot.draw(canvas);
            }
        }
    }
}
