package unnamed;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/** One analytics event: a name and its parameters, written to the log by send(). */
public class TrackEvent {

    private static final String TAG = "EventTracker";

    private final String name;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public TrackEvent(String name) {
        this.name = name;
    }

    public TrackEvent param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public void send() {
        Log.i(TAG, name + " " + params);
    }
}
