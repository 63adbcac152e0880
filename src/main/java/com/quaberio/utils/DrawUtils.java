package com.quaberio.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawUtils {

    /** Draws text with its top (not its baseline) at y. */
    public static void drawText(Canvas canvas, String text, int x, int y, Paint paint) {
        canvas.drawText(text, x, y - paint.getFontMetrics().ascent, paint);
    }
}
