package unnamed;

import android.os.SystemClock;
import android.util.Log;

/** Measures how long a page is visible: start() when shown, stop() when left logs the time. */
public class PageTimer {

    private static final String TAG = "PageTimer";

    private String pageName;
    private long startTime;

    public PageTimer(String pageName) {
        this.pageName = pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startTime == 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        startTime = 0;
        if (pageName != null) {
            Log.i(TAG, pageName + " " + duration + " ms");
        }
    }
}
