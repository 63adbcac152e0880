/*
 * A subtitle whose cues all show from time zero onward, with a single event at time zero.
 */
package unnamed;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

import java.util.Collections;
import java.util.List;

final class StaticSubtitle implements Subtitle {

  private final List<Cue> cues;

  /**
   * @param cues See {@link #getCues(long)}.
   */
  public StaticSubtitle(List<Cue> cues) {
    // Wraps the list without copying it, so later changes to the passed list show through.
    this.cues = Collections.unmodifiableList(cues);
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }

  @Override
  public long getEventTime(int index) {
    com.google.android.exoplayer2.util.Assertions.checkArgument(index == 0);
    return 0;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    // Times before zero point at the only event; later times get -1, meaning no next event.
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    return timeUs >= 0 ? cues : Collections.<Cue>emptyList();
  }
}
