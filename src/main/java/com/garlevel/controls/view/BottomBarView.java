/*
 * Horizontal bar with one equal-width tab per PageItem, each tagged with its item; select
 * highlights the tab whose tag matches.
 */
package com.garlevel.controls.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首页底部栏, 每页一个标签
 */
public class BottomBarView extends LinearLayout {
    public enum PageItem {WIFI}

    public BottomBarView(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM);
        for (PageItem item : PageItem.values()) {
            TextView tab = new TextView(context);
            tab.setText(item.name());
            tab.setTag(item);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(0xFF666666);
            // Width 0 with weight 1 splits the bar evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void select(PageItem selected) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // Enum constants are singletons, so the identity comparison is exact; a null selection
            // clears every tab.
            tab.setSelected(tab.getTag() == selected);
            tab.setTextColor(tab.isSelected() ? 0xFFFF7F00 : 0xFF666666);
        }
    }
}
