/*
 * Keeps a clock based on server time. startWithTime pairs a server timestamp with the
 * elapsed-realtime reading at that moment, and getCurrentTime adds the time elapsed since then,
 * using the device clock until a timestamp arrives. init must run first, because it sets the
 * context used for preference reads and posts the sync task. Two stored times are write-once: the
 * device time at the first init and the first timestamp given to startWithTime. The clock fields
 * are set inside a task posted to the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.abs.tikit.TextCipher;
import com.ully.android.AdDebugLog;
import com.ully.android.PrefsHelper;
import com.ully.android.TimeUtil;

public class AdPreloader {

    private Context appContext;
    private boolean running;
    private long baseTime;
    private long elapsedStartMillis;
    private Handler mainHandler;
    private Runnable syncTask;
    private static AdPreloader instance;
    private final static String startTimeKey = TextCipher.decode("");
    private final static String baseTimeKey=TextCipher.decode("");

    public class SyncRunnable implements Runnable {
        @Override
        public void run(){
            // Only the first server ID is sent, and nothing is sent when the array is null or
            // empty.
            if(AbTestConfig.serverIds!=null&&AbTestConfig.serverIds.length>0){
                ReportManager.getInstance().send(AbTestConfig.serverIds[0]);
            }
        }
    }
    public AdPreloader() {
        mainHandler = new Handler(Looper.getMainLooper());
    }
    private void initStartTime(){
        long oldTime=PrefsHelper.getInstance(appContext).getLong(baseTimeKey,0);
        // 0 means no stored value, so only the first call writes.
        if(oldTime==0){
            PrefsHelper.getInstance(appContext).putLong(baseTimeKey,System.currentTimeMillis());
        }
    }
    public static AdPreloader getInstance() {
        if (instance == null) {
            synchronized (AdPreloader.class) {
                if (instance == null) {
                    // The instance is created without a context, so init is still required before
                    // any preference access.
                    instance = new AdPreloader();
                }
            }
        }
        return instance;
    }
    private void saveStartTime(long time){
        long oldTime = PrefsHelper.getInstance(appContext).getLong(startTimeKey, 0L);
        if (oldTime == 0) {
            PrefsHelper.getInstance(appContext).putLong(startTimeKey, time);
        }
    }

    /**
     * 重新执行同步任务
     */
    public void startSync() {
        // Once a server time is set, sync is not re-posted; removing the task first leaves at most
        // one pending copy.
        if (running) {
            return;
        }
        mainHandler.removeCallbacks(syncTask);
        mainHandler.post(syncTask);
    }

    /**
     * 拿到初始时间
     */
    public long getStoredStartTime() {
        return PrefsHelper.getInstance(appContext).getLong(baseTimeKey, 0L);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 获取当前服务器时间
     */
    public long getCurrentTime() {
        if (!running) {
            return System.currentTimeMillis();
        } else {
            // elapsedRealtime keeps counting through sleep and ignores wall-clock changes. For
            // example, a base of 1,000,000 set at elapsed 5,000 gives 1,003,000 at elapsed 8,000.
            return baseTime + (SystemClock.elapsedRealtime() - elapsedStartMillis);
        }
    }

    /**
     * 设置初始时间
     *
     * @param time 时间戳
     */
    public void startWithTime(final long time) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Non-positive timestamps are ignored, leaving the clock as it was.
                if (time <= 0) {
                    return;
                }

                saveStartTime(time);
                baseTime = time;
                elapsedStartMillis = SystemClock.elapsedRealtime();

                running = true;

                if (AdDebugLog.isEnabled()) {
                    AdDebugLog.print(TextCipher.decode(""), TextCipher.decode(""), TimeUtil.toDate(time).toString(), TextCipher.decode("") + time);
                }
            }
        });
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        if (syncTask == null) {
            syncTask = new SyncRunnable();
            mainHandler.post(syncTask);
        }
        initStartTime();
    }

    /**
     * 获取第一次保存的时间戳
     */
    public long getSavedBaseTime(){
       return PrefsHelper.getInstance(appContext).getLong(startTimeKey,0);
    }
}
