package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Test
    public void aOneShotAlarmFiresOnceAndIsNotSetAgain() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Integer> fired = new ArrayList<>();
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
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
