/*
 * Shows a short toast from a string resource in the given activity.
 */
package com.bratarel.loginlib.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Activity activity, int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }
}
