package unnamed;

import android.content.Context;

public class ProcessLookup {

    public static AlarmScheduler getProcessService(Context context) {

        AlarmActionCache cache = AlarmActionCache.getInstance(context);

        return cache.getAlarm("process");
    }
}
