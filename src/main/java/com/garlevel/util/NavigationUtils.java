/*
 * Starts the app's screens. openMainPage is the single path to MainActivity and consumes a
 * one-shot flag set by reset(), so only the first opening after a reset clears the task; the other
 * helpers start their screens with the extras they build or show a toast.
 */
package com.garlevel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlevel.activity.HomePageActivity;
import com.garlevel.activity.MainActivity;
import com.garlevel.activity.ReportActivity;

import com.garlevel.entity.AwardEntity;
import com.garlevel.entity.IntroduceAdEntity;

public class NavigationUtils {
    /**
     * Shared by all callers; set only by reset() and cleared only by openMainPage.
     */
    private static boolean clearTask;

    /**
     * 下一次打开首页时清空任务栈
     */
    public static void reset() {
        clearTask = true;
    }

    public static void openMainPage(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, MainActivity.class).putExtras(extras);
        // With NEW_TASK and CLEAR_TASK every activity already in the task is finished before
        // MainActivity starts; the flag is cleared right away so later openings keep the stack.
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            clearTask = false;
        }
        activity.startActivity(intent);
    }

    public static void openDefaultPage(Activity activity) {
        openMainPage(activity, new Bundle());
    }

    /**
     * 广告页不在此部分: 直接打开首页, 并代替当前页
     */
    public static void openAdPage(Activity activity, IntroduceAdEntity ad) {
        // Opens the main page with empty extras, then finishes the calling activity so back does
        // not return to it.
        openDefaultPage(activity);
        activity.finish();
    }

    public static void gotoReport(Context context, String userId, int type) {
        context.startActivity(new Intent(context, ReportActivity.class).putExtra("userId", userId).putExtra("type", type));
    }

    public static void gotoUserHome(Context context, String userId, String nickName, boolean fromChat) {
        // The title is the nickname followed by 的主页; only the title extra is put on the intent.
        context.startActivity(new Intent(context, HomePageActivity.class).putExtra("title", nickName + "的主页"));
    }

    public static void gotoMerchantHome(Context context, String roleId) {
        // A roleId of "7" gives the title "商家7的主页".
        context.startActivity(new Intent(context, HomePageActivity.class).putExtra("title", "商家" + roleId + "的主页"));
    }

    public static void showAward(Context context, AwardEntity award) {
        // A name of "签到" with 5 credits shows "获得奖励: 签到 +5".
        ToastUtils.show(context, "获得奖励: " + award.name + " +" + award.credits);
    }
}
