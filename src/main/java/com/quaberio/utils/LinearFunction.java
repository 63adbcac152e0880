/*
 * Models the straight line through two points and solves it for y given x or x given y, with
 * horizontal and vertical lines kept as separate cases.
 */
package com.quaberio.utils;

public class LinearFunction {

    private float slope;
    private float intercept;
    private boolean horizontal = false;
    private boolean vertical = false;
    private float constantY;
    private float constantX;

    /**
     * Simple function Y = aX + b where a is slope and b is intercept
     */
    public LinearFunction(float srcX, float srcY, float screenX, float screenY) {
        // horizontal line
        if (srcY == screenY) {
            horizontal = true;
            constantY = srcY;
        }
        // vertical line
        else if (srcX == screenX) {
            vertical = true;
            constantX = srcX;
        } else {

            // Example: points (0,1) and (2,5) give slope 4/2 = 2 and intercept 1 - 2*0 = 1, so
            // getY(3) is 7. Equal y is tested first, so two identical points count as horizontal.
            slope = (screenY - srcY) / (screenX - srcX);
            intercept = srcY - slope * srcX;
        }
    }

    public float getSlope() {
        return slope;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isVertical() {
        return vertical;
    }

    public float getY(float x) {
        if (horizontal) {
            return constantY;
        } else if (vertical) {
            // A vertical line has no single y, so 0 is returned; getX likewise returns 0 for a
            // horizontal line.
            return 0.0F;
        } else {
            return slope * x + intercept;
        }
    }

    public float getX(float y) {
        if (horizontal) {
            return 0.0F;
        } else if (vertical) {
            return constantX;
        } else {
            return (y - intercept) / slope;
        }
    }
}
