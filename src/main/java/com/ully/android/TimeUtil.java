/*
 * Wraps epoch milliseconds in a Date, with no change of unit or time zone.
 */
package com.ully.android;

import java.util.Date;

public class TimeUtil {

    public static Date toDate(long millis) {
        return new Date(millis);
    }
}
