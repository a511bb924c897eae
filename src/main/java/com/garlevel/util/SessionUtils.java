/*
 * Clears the IM state left by the previous user by removing the manager's protocol and then its
 * current conversation.
 */
package com.garlevel.util;

import com.garlevel.base.GarlevelApplication;
import com.garlevel.im.IMContextManager;

public class SessionUtils {
    /**
     * 结束上一个用户的IM会话
     */
    public static void clear() {
        IMContextManager im = IMContextManager.getInstance(GarlevelApplication.getInstance());
        im.setProtocol(null);
        im.clearCurrentConversation();
    }
}
