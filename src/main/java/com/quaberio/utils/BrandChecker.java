/*
 * Tells whether the device brand string equals "Meizu", matching case exactly.
 */
package com.quaberio.utils;

import android.os.Build;

public class BrandChecker {
    
    public static boolean isMeizu() {
        return "Meizu".equals(Build.BRAND);
    }

}
