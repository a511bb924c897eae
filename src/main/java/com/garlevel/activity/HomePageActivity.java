/*
 * Shows the Intent's "title" extra as the whole screen in a single TextView; a missing extra
 * leaves it blank.
 */
package com.garlevel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 用户或商家的主页
 */
public class HomePageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        setContentView(title);
    }
}
