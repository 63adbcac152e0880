package com.quaberio.utils;

public class AngleUtils {

    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * The quadrant (1 to 4, counter-clockwise from up-right) a screen vector points into; y grows
     * downwards on screen, so up-right is (+x, -y). A vector along an axis counts to the quadrant
     * that starts there.
     */
    public static int angleOf(float x, float y) {
        if (x >= 0) {
            return y <= 0 ? 1 : 4;
        }
        return y <= 0 ? 2 : 3;
    }
}
