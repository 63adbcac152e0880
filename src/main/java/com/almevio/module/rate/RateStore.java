/*
 * Keeps whether the user reviewed, how many times they refused and when they last refused. The
 * values live in fields, and each change is written to preferences as well. The single instance
 * loads the stored values once, when it is first requested.
 */
package com.almevio.module.rate;

import com.app.OneApplication;
import com.ully.android.PrefsHelper;

public class RateStore {

    private boolean reviewsSuccess = false;
    private int refusedTimes;
    private long lastRefusedTime;

    private PrefsHelper prefs;
    
    /**
     * Runs once, from the holder class, so preferences are read only here and the getters
     * afterwards return the fields.
     */
    private RateStore() {
        prefs = PrefsHelper.getInstance(OneApplication.getInstance());
        loadFromPrefs();
    }

    public static RateStore getInstance() {
        return InstanceHolder.instance;
    }

    private void loadFromPrefs() {
        reviewsSuccess = prefs.getBoolean("key_gp_reviews_suc", false);
        refusedTimes = prefs.getInt("key_gp_refused_times", 0);
        lastRefusedTime = prefs.getLong("key_gp_refused_last", 0L);
    }

    public boolean isReviewSuccess() {
        return reviewsSuccess;
    }

    public void markReviewSuccess() {
        reviewsSuccess = true;
        prefs.putBoolean("key_gp_reviews_suc", true);
    }

    public int getRefusedTimes() {
        return refusedTimes;
    }

    /**
     * Counts up from the loaded value: a stored 2 becomes 3. The time is stamped in wall-clock
     * milliseconds.
     */
    public void recordRefused() {
        refusedTimes = refusedTimes + 1;
        lastRefusedTime = System.currentTimeMillis();
        prefs.putInt("key_gp_refused_times", refusedTimes);
        prefs.putLong("key_gp_refused_last", lastRefusedTime);
    }

    public long getLastRefusedTime() {
        return lastRefusedTime;
    }

    private static class InstanceHolder {
        private static final RateStore instance = new RateStore();
    }
}
