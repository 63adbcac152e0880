/*
 * Converts dp to px with the system display metrics, so it needs no Context.
 */
package com.ully.android;

import android.content.res.Resources;

public class DisplayUtils {

    public static int dpToPx(float dp) {
        // Rounded to the nearest pixel for positive values: 3 dp at density 1.5 gives 5 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
