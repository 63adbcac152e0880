/*
 * Fetches the AlarmScheduler cached under the key "process" for the given context.
 */
package unnamed;

import android.content.Context;

public class ProcessLookup {

    public static AlarmScheduler getProcessService(Context context) {

        return AlarmActionCache.getInstance(context).getAlarm("process");
    }
}
