package unnamed;

import android.content.Context;
import android.util.Log;

/** Where Analytics sends its events: the log, as there is no analytics server. */
public class AnalyticsAdapter {
    public AnalyticsAdapter(Context context) {
    }

    public void log(String key, String value) {
        Log.i(Analytics.eventId, key + "=" + value);
    }
}
