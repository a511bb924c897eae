package com.garlevel.util;

import android.content.Context;

import com.garlevel.entity.AwardEntity;

public class NavigationUtils {
    private static boolean clearTask;

    /**
     * 下一次打开首页时清空任务栈
     */
    public static void reset() {
        clearTask = true;
    }

    public static void showAward(Context context, AwardEntity award) {
        ToastUtils.show(context, "获得奖励: " + award.name + " +" + award.credits);
    }
}
