/*
 * Shows a BottomBarView as the whole screen and highlights the tab named by the DISPLAY_PAGE_ITEM
 * extra; without that extra no tab is selected.
 */
package com.garlevel.activity;

import android.os.Bundle;

import com.garlevel.controls.view.BottomBarView;
import com.bratarel.android.lib.ui.BaseActivity;

/**
 * 首页: 底部栏, 选中 DISPLAY_PAGE_ITEM 指定的页
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BottomBarView bar = new BottomBarView(this);
        setContentView(bar);
        bar.select((BottomBarView.PageItem) getIntent().getSerializableExtra("DISPLAY_PAGE_ITEM"));
    }
}
