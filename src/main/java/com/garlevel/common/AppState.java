/*
 * Process-wide visibility flag for the user; it is true until changed, and reset restores it to
 * true.
 */
package com.garlevel.common;

/**
 * 应用的运行状态
 */
public class AppState {
    /** 用户是否对他人可见 */
    public static boolean visible = true;

    public static void reset() {
        visible = true;
    }
}
