// Stand-in for ExoPlayer's Cue (com.google.android.exoplayer2.text.Cue, not linked here): only
// what the tree's dead subtitle copies use (the constructor, line and position).
package com.google.android.exoplayer2.text;

import android.text.Layout;

public class Cue {
    public final float line;
    public final float position;

    public Cue(CharSequence text, Layout.Alignment textAlignment, float line, int lineType, int lineAnchor,
            float position, int positionAnchor, float size) {
        this.line = line;
        this.position = position;
    }
}
