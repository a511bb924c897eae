/*
 * Drives anonymous sign-in for one activity. The constructor registers with SDKEventBus.
 * requestAnonymousSignIn2 records a pending callback and asks LoginLibrary to sign in, and the
 * result comes back as a SignedInEvent or SignedInFailedEvent. On success it stores the session,
 * profile and user info in UserCache, resets app and session state, sets the IM protocol, then
 * navigates unless the activity is a LoginAlertActivity. Failures and most API callbacks go
 * through dismissAndExit, which picks its reaction from the activity type.
 */
package com.garlevel.login;

import android.os.Bundle;
import android.util.Log;

import com.garlevel.activity.LoginAlertActivity;
import com.garlevel.activity.RetryAnonymousLoginActivity;
import com.garlevel.common.AppState;
import com.garlevel.common.UserCache;
import com.garlevel.controls.view.BottomBarView;
import com.garlevel.entity.IntroduceAdEntity;
import com.garlevel.entity.UserInfoEntity;
import com.garlevel.im.IMContextManager;
import com.garlevel.im.UMProtocol;
import com.garlevel.logic.ApiClient;
import com.garlevel.network.callback.RequestCallback;
import com.garlevel.util.ToastUtils;
import com.garlevel.util.SessionUtils;
import com.garlevel.util.NavigationUtils;
import com.bratarel.android.lib.ui.BaseActivity;
import com.bratarel.android.lib.utils.StringUtils;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.event.SignedInFailedEvent;
import com.bratarel.loginlib.model.Profile;

import java.util.List;

/**
 * 登录工具类,封装了匿名登录流程
 * 利用EventBus监听登录事件
 */
public class LoginHandler extends RequestCallback {

    private BaseActivity activity;
    /**
     * Together with callback, records which callback a sign-in is pending for, so repeated
     * requests for the same callback are skipped; resetPending clears both.
     */
    private boolean callbackPending;
    private RequestCallback callback;
    /**
     * Set only by requestAnonymousWithAd and passed to openAdPage; it stays null when login is
     * started with startAnonymousLogin.
     */
    private IntroduceAdEntity introAd;//首页广告

    public LoginHandler(BaseActivity a) {
        activity = a;
        callbackPending = false;
        // start listening to login event
        SDKEventBus.register(this);
    }

    @Override
    protected void finalize() throws Throwable {
        // This unregistration happens only when the garbage collector finalizes the handler, and
        // any exception it throws is swallowed.
        try {
            // 反注册
            SDKEventBus.getDefault().unregister(this);
        } catch (Exception e) {
            // 反注册失败时忽略
        }
        super.finalize();
    }

    @Override
    public void onSuccess(List<Object> responseList, int total, int status) {
        // A list response is treated like a failure.
        dismissAndExit();
    }

    @Override
    public void onSuccess(Object result, int status) {
        // Single-object results go to notifySuccess with fromEvent true; that method is empty
        // here, so only subclasses react.
        notifySuccess(result, true);
    }

    @Override
    public void onFailed(String reason, int status) {
        dismissAndExit();
    }

    /**
     * 中途出错时的处理
     */
    public void dismissAndExit() {
        activity.dismissProgressDialog();

        // For LoginAlertActivity only the dialog is dismissed, and the pending callback is kept.
        if (activity instanceof LoginAlertActivity) {
            // 刻意忽略
        } else {
            // The retry screen stays open and shows a toast; any other activity is sent to the
            // default page and finished.
            if (activity instanceof RetryAnonymousLoginActivity) {
                // 这种情况需要提示给用户
                ToastUtils.show(activity, "网络不给力！");
            } else {
                NavigationUtils.openDefaultPage(activity);
                activity.finish();
            }
            resetPending();
        }
    }

    /**
     * 匿名登录成功时可由子类处理的操作
     */
    public void notifySuccess(Object result, boolean fromEvent) {
    }

    /**
     * 登陆sdk的消息回调, 必须是public
     *
     * @param event
     */
    public void onEvent(SignedInEvent event) {
        // Unregisters before the guard below, so this instance receives no further events.
        SDKEventBus.getDefault().unregister(this);//注销

        // firstSignIn is an instance field declared at the end of the class; every SignedInEvent
        // after the first is ignored.
        if (firstSignIn) {
            firstSignIn = false;
        } else {
            // 只处理第一次登录事件
            return;
        }

        String sessionId = event.getSessionId();

        activity.dismissProgressDialog();

        // 清空api client的监听
        clearApiListener();

        // 保存最新的session id
        UserCache.setSessionId(sessionId);

        // 保存用户资料
        Profile profile = event.getMember().profile;
        Log.i("testset", "SignedInEvent " + profile);
        UserCache.saveProfile(profile);

        // 保存登录信息
        UserInfoEntity un = new UserInfoEntity(profile, sessionId);
        un.loginState = 0;
        un.inttype = 1;
        // The user counts as logged in only when the profile carries a non-empty mobile number.
        UserCache.setUserLoggedIn(StringUtils.isNotEmpty(profile.mobile));
        UserCache.saveUserInfo(un);

        // 同步数据
        UserCache.syncData();
        // When started through startAnonymousLogin, the pending callback is this handler, so this
        // ends in notifySuccess(un, true).
        if (callback != null) {
            callback.onSuccess(un, 0);
        }

        AppState.reset();

        // 清除会话
        SessionUtils.clear();

        // 设置IM会话
        IMContextManager.getInstance(activity).setProtocol(UMProtocol.create(activity));


        if (activity instanceof LoginAlertActivity) {
        } else {

            // A returning user goes to the ad page with introAd, which may be null; a first-time
            // user lands on the wifi tab.
            if (UserCache.hasLoggedInBefore()) {

                NavigationUtils.openAdPage(activity, introAd);

            } else {
                // 第一次为此用户登录，直接显示wifi页面
                openWifiPage();
            }
        }
        // Clearing the pending state lets the next requestAnonymousSignIn2 call start a new
        // sign-in.
        resetPending();
    }

    /**
     * 登陆失败
     *
     * @param event 包含错误原因
     */
    public void onEvent(SignedInFailedEvent event) {
        SDKEventBus.getDefault().unregister(this);
        Log.i("testset", "SignedInFailedEvent");
        // dismissAndExit clears the pending callback for every activity except LoginAlertActivity,
        // so the failure callback below is reached only for that activity.
        dismissAndExit();
        if (callback != null) {
            callback.onFailed(event.getMessage(), event.getStatus());
        }
    }

    private void resetPending() {
        callbackPending = false;
        callback = null;
    }

    private void setPendingCallback(RequestCallback c) {
        callbackPending = true;
        callback = c;
    }

    /**
     * 用于登录界面匿名登录的方法
     */
    public void startAnonymousLogin() {
        requestAnonymousSignIn2(this);
    }

    /**
     * 用于获取广告的匿名登录
     */
    public void requestAnonymousWithAd(IntroduceAdEntity introAd) {
        this.introAd = introAd;
        requestAnonymousSignIn2(this);
    }

    /**
     * 二次封装匿名登录方法
     */
    public void requestAnonymousSignIn2(RequestCallback c) {
        // A request is skipped only when one is already pending for this same callback. A
        // different callback replaces the pending one and triggers another sign-in request.
        if (!callbackPending || callback != c) {
            setPendingCallback(c);
            LoginLibrary.getInstance().requestAnonymousSignIn();
            Log.i("testset", "requestAnonymousSignIn");
        }
    }

    /**
     * 打开wifi页面
     */
    private void openWifiPage() {
        Bundle b = new Bundle();
        b.putSerializable("DISPLAY_PAGE_ITEM", BottomBarView.PageItem.WIFI);
        // Navigation state is reset before the main page opens with the WIFI tab chosen through
        // the "DISPLAY_PAGE_ITEM" extra.
        NavigationUtils.reset();
        NavigationUtils.openMainPage(activity, b);
        activity.finish();
    }

    /**
     * 清空api client的监听
     */
    private void clearApiListener() {
        ApiClient.setListener(null);
    }

    boolean firstSignIn = true;
}
