/*
 * Reads and writes the last signed-in mobile number in the "llloginsdk" preferences file; before
 * the first save, reads return an empty string.
 */
package com.bratarel.loginlib.util;

import android.content.Context;

public class SharedPreferencesUtil {
    public static String getLastestAccount(Context context) {
        return context.getSharedPreferences("llloginsdk", 0).getString("latestAccount", "");
    }

    public static void saveLastestAccount(Context context, String mobile) {
        context.getSharedPreferences("llloginsdk", 0).edit().putString("latestAccount", mobile).apply();
    }
}
