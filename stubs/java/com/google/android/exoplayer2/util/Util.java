// Stand-in for ExoPlayer's Util (com.google.android.exoplayer2.util, not linked here): the one
// helper the tree's dead subtitle copies use.
package com.google.android.exoplayer2.util;

import java.util.Locale;

public final class Util {
    public static String toLowerInvariant(String text) {
        return text == null ? null : text.toLowerCase(Locale.US);
    }
}
