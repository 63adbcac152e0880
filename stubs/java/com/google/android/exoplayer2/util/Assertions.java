// Stand-in for ExoPlayer's Assertions (com.google.android.exoplayer2.util, not linked here): the
// one check the tree's dead subtitle copies use.
package com.google.android.exoplayer2.util;

public final class Assertions {
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
