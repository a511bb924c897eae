/*
 * Small device helpers: lenient integer parsing and a random per-install identifier kept in
 * private preferences.
 */
package com.garlevel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // Null, non-numeric and out-of-range text all end here, so "12" gives 12 while "abc"
            // or "2147483648" give 0.
            return 0;
        }
    }

    /**
     * 本机的标识, 第一次使用时生成
     */
    public static String getDeviceId(Context context) {
        SharedPreferences p = context.getSharedPreferences("device", 0);
        String id = p.getString("deviceId", null);
        // Only the first call on an install creates an id; later calls return the stored one.
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("deviceId", id).apply();
        }
        return id;
    }
}
