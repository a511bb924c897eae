/*
 * Keeps Wi-Fi reports that failed to send. ReportCache appends each parameter map to a JSON array
 * kept as one string under "reports" in the wifi_report preferences, and rewrites the whole array
 * on every save.
 */
package com.garlevel.logic;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garlevel.base.GarlevelApplication;

import java.util.Map;

/**
 * Wi-Fi 相关的本地缓存
 */
public class WifiCache {
    public static final ReportCache reportCache = new ReportCache();

    /**
     * 发送失败的举报, 以JSON数组存放
     */
    public static class ReportCache {
        public void save(Map<String, String> params) {
            SharedPreferences p = GarlevelApplication.getInstance().getSharedPreferences("wifi_report", 0);
            // A missing key parses as "[]", so the first save writes a one-element array.
            JSONArray list = JSON.parseArray(p.getString("reports", "[]"));
            list.add(params);
            p.edit().putString("reports", list.toJSONString()).apply();
        }
    }
}
