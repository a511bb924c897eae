// Stand-in for the maker's Android base library (not available): logging.
package com.bratarel.android.lib.utils;

import android.util.Log;

public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
