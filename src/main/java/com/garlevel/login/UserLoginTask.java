/*
 * Logs a user in with a name and password through ApiClient.login. If the returned user has
 * merchants, the same instance switches to merchant-status mode and issues requestMerchantStatus
 * with itself as callback, so one object handles two responses in sequence. taskType decides how
 * onSuccess and onFailed read each response. The LoginListener hears onSuccess after
 * AppState.reset and SessionUtils.clear, onUserLoginFailed when the login step fails, or
 * onUserLoginSuccessGetMerchantStatusFailed when the status step fails.
 */
package com.garlevel.login;

import android.content.Context;

import com.garlevel.common.AppState;
import com.garlevel.common.UserCache;
import com.garlevel.entity.UserInfoEntity;
import com.garlevel.logic.ApiClient;
import com.garlevel.network.callback.RequestCallback;
import com.garlevel.util.DeviceUtils;
import com.garlevel.util.SessionUtils;
import com.garlevel.util.NavigationUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录请求与商家状态请求的封装
 *
 */
public class UserLoginTask extends RequestCallback {
    /**
     * Starts as TYPE_LOGIN; handleLogin changes it to TYPE_MERCHANT_STATUS before the second
     * request, so that request's reply is handled as a merchant status.
     */
    private int taskType = TYPE_LOGIN;
    private LoginListener listener;
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_MERCHANT_STATUS = 1;
    private String userName, password;

    public UserLoginTask(int type,String name, String pwd) {
        taskType = type;
        userName = name;
        password = pwd;
    }

    public void setListener(LoginListener l) {
        listener = l;
    }

    public interface LoginListener {
        public void onSuccess();
        public void onUserLoginFailed(String reason, int status);
        public void onUserLoginSuccessGetMerchantStatusFailed(String reason, int status);
    }

    @Override
    public void onSuccess(Object result, int status) {
        // Any other type value ignores the response.
        switch (taskType) {
            case TYPE_LOGIN:
                handleLogin(result);
                break;
            case TYPE_MERCHANT_STATUS:
                handleMerchantStatus(result);
                break;
        }
    }
    @Override
    public void onFailed(String reason, int status) {
        switch (taskType) {
            case TYPE_LOGIN:
                if (listener != null) {
                    listener.onUserLoginFailed(reason, status);
                }
                break;
            case TYPE_MERCHANT_STATUS:
                notifyResult(false, reason, status);
                break;
        }
    }

    private void handleLogin(Object result) {
        // A null or non-UserInfoEntity result is reported as a login failure with code 4001.
        if (result != null && result instanceof UserInfoEntity) {
            UserInfoEntity un = (UserInfoEntity)result;
            //把对应得账号密码存储到UserInfoEntity里面
            un.userLoginId = userName;
            // The entered credentials are copied onto the entity before it is saved.
            un.userLoginPassword = password;

            ApiClient.setListener(null);
            UserCache.setUserLoggedIn(true);
            // UserCache's cached data is cleared before the new user's info is saved.
            UserCache.getCachedData().clear();

            NavigationUtils.reset();

            // Without merchants the user is saved with loginState 0 and success is reported at
            // once, with no second request.
            if (!un.hasMerchant()) {//登陆成功但无商家信息
                un.loginState = 0;
                UserCache.saveUserInfo(un);

                notifyResult(true, null, 0);
            } else {//登陆成功且有商家信息, 取第一个商家的状态
                un.loginState = 0;
                // Must change before requestMerchantStatus is called, otherwise its reply would
                // run handleLogin again.
                taskType = TYPE_MERCHANT_STATUS;
                List<UserInfoEntity.MerchantInfoEntity> mechant = un.getMechant();
                un.loginState = 0;
                if (mechant !=null && mechant.size() > 0) {
                    UserInfoEntity.MerchantInfoEntity merchant = mechant.get(0);
                    if (merchant != null) {
                        // Statuses 0 to 3 are copied into loginState; any other value leaves it at
                        // 0. For example, status 5 gives loginState 0.
                        int state = merchant.status;
                        if (state ==0) {
                            un.loginState = 0;
                        } else if (state == 1) {
                            un.loginState = 1;
                        } else if (state == 3) {
                            un.loginState = 3;
                        } else if (state == 2) {
                            un.loginState = 2;
                        }
                    }
                }
                UserCache.saveUserInfo(un);


                ApiClient.requestMerchantStatus(null,this);
            }
        } else {
            if (listener != null) {
                listener.onUserLoginFailed("没有该用户信息",4001);
            }

        }
    }

    private void handleMerchantStatus(Object result) {
        // A non-JSONObject result or a missing StatusId still reports success, keeping the
        // loginState saved in handleLogin.
        if (result instanceof JSONObject) {
            JSONObject jo = (JSONObject)result;
            if (jo != null && jo.has("StatusId")) {
                try {
                    if(jo.has("DeniedFor")) {
                        // DeniedFor is stored on the cached user info, but it is saved only when
                        // StatusId falls in 0 to 3.
                        UserCache.getUserInfo().refuseMsg = jo.getString("DeniedFor");
                    }
                    int state = jo.getInt("StatusId");
                    if (state ==0) {
                        UserCache.getUserInfo().loginState = 0;
                        UserCache.saveUserInfo(UserCache.getUserInfo());
                    } else if (state == 1) {
                        UserCache.getUserInfo().loginState = 1;
                        UserCache.saveUserInfo(UserCache.getUserInfo());

                    } else if (state == 3) {
                        UserCache.getUserInfo().loginState = 3;
                        UserCache.saveUserInfo(UserCache.getUserInfo());


                    } else if (state == 2) {
                        UserCache.getUserInfo().loginState = 2;
                        UserCache.saveUserInfo(UserCache.getUserInfo());

                    }
                } catch (JSONException e) {
                    // A JSON error is printed, and success is still reported below.
                    e.printStackTrace();
                }
            }
        }
        notifyResult(true, null,0);
    }

    /**
     * 发起登录请求
     * @param context
     */
    public static final void login(Context context, String userName, String password, LoginListener l) {
        UserLoginTask r = new UserLoginTask(TYPE_LOGIN, userName, password);
        r.setListener(l);
        // The device id from the context is sent along with the credentials, and the task itself
        // is the callback.
        ApiClient.login(
                userName,
                password,
                DeviceUtils.getDeviceId(context),
                r
        );
    }

    private void notifyResult(boolean ok, String reason, int errorCode) {
        // On success, app state is reset and the session cleared before the listener is told.
        if (ok == true) {
            AppState.reset();
            // 清除会话
            SessionUtils.clear();

            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                listener.onUserLoginSuccessGetMerchantStatusFailed(reason, errorCode);
            }
        }
    }
}
