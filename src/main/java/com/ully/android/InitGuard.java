package com.ully.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Lets the app start its modules only in its main process: the integral kit's components run in a
 * second process of the same app, which creates the Application again.
 */
public class InitGuard {

    public static boolean canInitialize(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    private static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
