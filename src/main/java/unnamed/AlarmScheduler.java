/*
 * Schedules in-process alarm callbacks through AlarmManager. schedule builds a broadcast
 * PendingIntent that carries the alarm id, sets it, and records an AlarmEntry under that id in the
 * shared entries map. The constructor registers the inner receiver for the given action, so alarms
 * can be delivered any time after construction. On delivery the receiver looks the id up, drops a
 * one-shot entry or re-arms a repeating one, and then calls the stored callback with the id.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.SparseArray;

public class AlarmScheduler {

    public interface AlarmCallback {
        void onAlarm(int param);
    }

    /**
     * Holds everything needed to fire or re-arm one alarm; interval is read only when repeating is
     * true.
     */
    private class AlarmEntry {
        PendingIntent pendingIntent;
        AlarmCallback callback;
        boolean repeating;
        int alarmType;
        long interval;

        AlarmEntry(PendingIntent pendingIntent, AlarmCallback callback, boolean repeating, int alarmType, long interval) {
            this.pendingIntent = pendingIntent;
            this.callback = callback;
            this.repeating = repeating;
            this.alarmType = alarmType;
            this.interval = interval;
        }
    }

    private class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receivedAction = intent.getAction();
            if (!action.equals(receivedAction)) {
                return;
            }
            // An intent without the extra yields -1, which finds no entry unless an alarm was
            // scheduled under id -1.
            final int alarmId = intent.getIntExtra("alarmId", -1);
            AlarmEntry entry = entries.get(alarmId);
            if (entry == null) {
                return;
            }

            // One-shot entries are removed before the callback runs, so the callback can schedule
            // the same id again. Repeating entries are re-armed from the delivery time: an
            // interval of 60000 next fires one minute after this broadcast, not one minute after
            // the previous due time.
            if (!entry.repeating) {
                entries.remove(alarmId);
            } else {
                alarmManager.set(entry.alarmType, System.currentTimeMillis() + entry.interval, entry.pendingIntent);
            }
            entry.callback.onAlarm(alarmId);
        }
    }

    private Context context;
    private AlarmManager alarmManager = null;
    private AlarmReceiver receiver = null;
    private SparseArray<AlarmEntry> entries = new SparseArray<AlarmEntry>();
    private String action;


    public AlarmScheduler(Context context, String action) {
        this.context = context;
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        this.receiver = new AlarmReceiver();
        this.action = action;
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // Other apps' broadcasts of the action don't reach the receiver: from Android 13 on it is
        // not exported, and before that a sender needs this app's signature permission. This
        // app's own alarms (its pending intents) still do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.receiver, filter, this.context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public void schedule(int alarmId, long initDelay, long period, boolean repeat, AlarmCallback callback) {

        if (callback == null) throw new IllegalArgumentException("error");

        try {
            Intent intent = new Intent(action);
            intent.putExtra("alarmId", alarmId);

            // The alarm id doubles as the request code, so scheduling an id again reuses one
            // PendingIntent, whose extras FLAG_UPDATE_CURRENT refreshes, and the put below
            // replaces the old entry.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long firstTime = System.currentTimeMillis() + initDelay;
            // Repeating alarms wake the device; one-shot alarms use RTC and are delivered once it
            // is awake.
            int alarmType = repeat ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
            this.alarmManager.set(alarmType, firstTime, pendingIntent);
            entries.put(alarmId, new AlarmEntry(pendingIntent, callback, repeat, alarmType, period));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
