/*
 * Template for screens: onCreate calls onPreInitUI, sets the layout from getContentLayoutId, then
 * calls initComponents and loadData, in that order.
 */
package com.garlevel.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlevel.R;
import com.bratarel.android.lib.ui.BaseActivity;

/**
 * 页面基类: onPreInitUI, 设置布局, initComponents, loadData
 */
public abstract class GarlevelBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so views cannot be looked up here.
        onPreInitUI();
        setContentView(getContentLayoutId());
        // Runs after the layout is set, so findViewById works from here on.
        initComponents();
        loadData();
    }

    protected abstract String getActivityTitle();

    protected abstract int getTitleBarId();

    protected void onPreInitUI() {
    }

    protected abstract void initComponents();

    protected abstract int getContentLayoutId();

    protected abstract void loadData();

    /**
     * 标题栏: 标题文字, 左侧返回
     */
    protected void setTitleControlsInfo() {
        ((TextView) findViewById(R.id.title_bar_title_txt)).setText(getActivityTitle());
        // The layout must contain title_bar_title_txt and title_bar_left_layout; tapping the left
        // area closes the screen.
        findViewById(R.id.title_bar_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
