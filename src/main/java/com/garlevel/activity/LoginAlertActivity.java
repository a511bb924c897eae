/*
 * Hosts LoginFragment, pre-filled with the "mobile" extra, and keeps a LoginHandler tied to this
 * activity.
 */
package com.garlevel.activity;

import android.os.Bundle;

import com.garlevel.login.LoginHandler;
import com.bratarel.android.lib.ui.BaseActivity;
import com.bratarel.loginlib.ui.LoginFragment;

/**
 * 登录页: 登录成功后由 LoginHandler 保存会话
 */
public class LoginAlertActivity extends BaseActivity {
    private LoginHandler loginHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginHandler = new LoginHandler(this);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one; adding again would duplicate it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, LoginFragment.newInstance(getIntent().getStringExtra("mobile")), LoginFragment.TAG).commit();
        }
    }
}
