/*
 * Starts an anonymous login as soon as it is created, and again each time the retry view is
 * clicked, showing a progress dialog each time.
 */
package com.garlevel.activity;

import android.os.Bundle;
import android.view.View;

import com.garlevel.R;
import com.garlevel.login.LoginHandler;
import com.bratarel.android.lib.ui.BaseActivity;

/**
 * 启动页: 匿名登录, 失败时可重试
 */
public class RetryAnonymousLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retry_login);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        signIn();
    }

    private void signIn() {
        showProgressDialog("", "登录中");
        // Each attempt creates a new LoginHandler.
        new LoginHandler(this).startAnonymousLogin();
    }
}
