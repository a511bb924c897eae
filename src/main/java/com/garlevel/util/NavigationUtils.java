package com.garlevel.util;

import android.content.Context;

import com.garlevel.entity.AwardEntity;

public class NavigationUtils {
    public static void showAward(Context context, AwardEntity award) {
        ToastUtils.show(context, "获得奖励: " + award.name + " +" + award.credits);
    }
}
