/*
 * Tests AlarmScheduler through Robolectric's ShadowAlarmManager, taking the scheduled alarm with
 * peekNextScheduledAlarm, firing it with fireAlarm and idling the main looper so the broadcast
 * reaches the scheduler's callback. One test checks that a non-repeating alarm calls back once
 * with its id and leaves nothing scheduled. The other builds the scheduler while SDK_INT reads
 * S_V2, sends a look-alike broadcast from another installed package, and expects it to be ignored
 * while the real alarm still gets through.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Test
    public void aOneShotAlarmFiresOnceAndIsNotSetAgain() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Integer> fired = new ArrayList<>();
        // The id 7 is what onAlarm must receive; the false flag makes this the one-shot case.
        new AlarmScheduler(context, "unnamed.test.ALARM").schedule(7, 1000, 60000, false, new AlarmScheduler.AlarmCallback() {
            @Override
            public void onAlarm(int id) {
                fired.add(id);
            }
        });
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(7), fired);
        // No alarm left means the scheduler did not set the one-shot again after it fired.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void belowAndroid13AnotherAppsBroadcastRunsNoCallbackButTheAppsOwnAlarmDoes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<Integer> fired = new ArrayList<>();
        int sdk = Build.VERSION.SDK_INT;
        AlarmScheduler scheduler;
        // Only the constructor runs under S_V2; the finally restores the real value even if the
        // constructor throws, so later code and tests see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            scheduler = new AlarmScheduler(context, "unnamed.test.ALARM");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        scheduler.schedule(7, 1000, 60000, false, new AlarmScheduler.AlarmCallback() {
            @Override
            public void onAlarm(int id) {
                fired.add(id);
            }
        });
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Installing the package lets createPackageContext find it.
        shadowOf(context.getPackageManager()).installPackage(other);
        // Same action and alarmId extra as the real alarm, but sent from the other package's
        // context.
        context.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("unnamed.test.ALARM").putExtra("alarmId", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fired.isEmpty());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The real alarm still reaches the callback, so the check above did not just block every
        // delivery.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(7), fired);
    }
}
