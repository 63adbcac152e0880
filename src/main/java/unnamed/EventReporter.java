package unnamed;

import android.util.Log;

/** Ad-policy reports; there is no analytics server, so they go to the log. */
public class EventReporter {

    public static void report(String event) {
        Log.i("EventReporter", event);
    }
}
