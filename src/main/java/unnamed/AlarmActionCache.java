/*
 * Hands out AlarmScheduler instances keyed by action string. Each is created on its first request
 * with the application context and reused after that.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** One AlarmScheduler per broadcast action, shared by the whole app. */
public class AlarmActionCache {

    private static AlarmActionCache instance;

    private final Context context;
    private final Map<String, AlarmScheduler> alarms = new HashMap<>();

    private AlarmActionCache(Context context) {
        // The application context is kept so that the process-wide instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AlarmActionCache getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmActionCache(context);
        }
        return instance;
    }

    /**
     * Synchronized so two threads asking for a new action at once get the same scheduler, not two.
     */
    public synchronized AlarmScheduler getAlarm(String action) {
        AlarmScheduler alarm = alarms.get(action);
        if (alarm == null) {
            alarm = new AlarmScheduler(context, action);
            alarms.put(action, alarm);
        }
        return alarm;
    }
}
