/*
 * Checks whether an action name is in the cached user's blackActions list; with no user or no
 * list, no action is blocked.
 */
package com.garlevel.common;

import android.content.Context;

import com.garlevel.entity.UserInfoEntity;

/**
 * 服务器禁止当前用户的操作
 */
public class BlackActionItem {
    public static final String Me_Message_Private_View = "Me_Message_Private_View";

    public static boolean isBlackAction(Context context, String action) {
        UserInfoEntity user = UserCache.getUserInfo();
        return user != null && user.blackActions != null && user.blackActions.contains(action);
    }
}
