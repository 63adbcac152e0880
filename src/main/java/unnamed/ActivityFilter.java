package unnamed;

import android.app.Activity;

/** Which activities count toward app time, and which one is the main one. */
public interface ActivityFilter {
    boolean isTimerActivity(Activity activity);

    boolean isMainActivity(Activity activity);
}
