/*
 * Holds two fixed points and answers whether the line through them is axis-aligned, using exact
 * float comparison, and what its slope is.
 */
package com.quaberio.utils;

/** The straight line through two points. */
public class Line {

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public Line(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public boolean isHorizontal() {
        return y1 == y2;
    }

    public boolean isVertical() {
        return x1 == x2;
    }

    public float getSlope() {
        // For a vertical line the float division yields an infinity, or NaN when both points
        // coincide, so callers check isVertical first.
        return (y2 - y1) / (x2 - x1);
    }
}
