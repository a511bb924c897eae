/*
 * Formats epoch milliseconds as year-month-day hours:minutes in the device's default time zone,
 * with a new formatter made on each call.
 */
package com.garlevel.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
