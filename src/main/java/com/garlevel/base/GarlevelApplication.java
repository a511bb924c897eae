/*
 * Process-wide Application that exposes itself statically and initializes the login library at
 * startup.
 */
package com.garlevel.base;

import android.app.Application;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.wifi.service.WifiService;

public class GarlevelApplication extends Application {
    private static GarlevelApplication instance;
    private WifiService wifiService;

    public static GarlevelApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must run before any login call, because LoginLibrary reads its context from here.
        LoginLibrary.getInstance().init(this);
    }

    public WifiService getWifiService() {
        // Created lazily on the first request and reused afterwards.
        if (wifiService == null) {
            wifiService = new WifiService();
        }
        return wifiService;
    }
}
