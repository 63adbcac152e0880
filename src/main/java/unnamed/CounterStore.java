package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.OneApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Counters and last times of the ad policy chain, by key. They live in memory; a key marked
 * persistent lives in preferences and so survives a restart.
 */
public class CounterStore {
    private static final String TIME_SUFFIX = "_time";
    private static final Map<String, Long> values = new HashMap<>();

    private static SharedPreferences prefs() {
        return OneApplication.getContext().getSharedPreferences("ad_counters", Context.MODE_PRIVATE);
    }

    private static synchronized long get(String key, long def) {
        Long value = values.get(key);
        return value != null ? value : prefs().getLong(key, def);
    }

    private static synchronized void put(String key, long value) {
        if (prefs().contains(key)) {
            prefs().edit().putLong(key, value).apply();
        } else {
            values.put(key, value);
        }
    }

    public static synchronized boolean contains(String key) {
        return values.containsKey(key) || prefs().contains(key);
    }

    public static synchronized void markPersistent(String key, int value) {
        values.remove(key);
        prefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return (int) get(key, def);
    }

    public static void putInt(String key, int value) {
        put(key, value);
    }

    public static synchronized void increment(String key, int def) {
        put(key, get(key, def) + 1);
    }

    /** Whether the count under key has reached limit. */
    public static boolean checkCount(String key, int limit, int def) {
        return getInt(key, def) >= limit;
    }

    /** Whether at least interval ms have passed since the time recorded under key. */
    public static boolean checkInterval(String key, long interval, boolean force, int code) {
        return System.currentTimeMillis() - get(key + TIME_SUFFIX, 0) >= interval;
    }

    /** Records now under key; with persist the time survives a restart. */
    public static synchronized void recordTime(String key, boolean persist) {
        if (persist && !contains(key + TIME_SUFFIX)) {
            markPersistent(key + TIME_SUFFIX, 0);
        }
        put(key + TIME_SUFFIX, System.currentTimeMillis());
    }
}
