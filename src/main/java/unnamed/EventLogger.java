package unnamed;

import android.util.Log;

/** Ad-policy events; there is no analytics server, so they go to the log. */
public class EventLogger {

    public static void log(String event) {
        Log.i("EventLogger", event);
    }
}
