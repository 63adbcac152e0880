// Stand-in for ExoPlayer's Subtitle (com.google.android.exoplayer2.text.Subtitle, not linked
// here): the interface the tree's dead subtitle copies implement.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface Subtitle {
    int getNextEventTimeIndex(long timeUs);

    int getEventTimeCount();

    long getEventTime(int index);

    List<Cue> getCues(long timeUs);
}
