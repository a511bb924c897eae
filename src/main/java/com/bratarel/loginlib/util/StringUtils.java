/*
 * Checks mobile number strings.
 */
package com.bratarel.loginlib.util;

public class StringUtils {
    /** 11位, 以1开头 */
    public static boolean isMobileNO(String s) {
        // Matches the whole string: "12345678901" passes, a 10-digit number fails, and null gives
        // false.
        return s != null && s.matches("1\\d{10}");
    }
}
