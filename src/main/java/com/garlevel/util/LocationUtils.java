/*
 * Looks up a last known position from the system location service, returning it as a two-element
 * array or null.
 */
package com.garlevel.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.garlevel.base.GarlevelApplication;

public class LocationUtils {
    /**
     * 最近一次的位置 {经度, 纬度}, 没有时为 null
     */
    public static double[] getLocation() {
        LocationManager lm = (LocationManager) GarlevelApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        try {
            // Providers are tried in the order getAllProviders returns them, and the first one
            // with a cached fix wins, which is not necessarily the newest fix.
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                // Longitude comes first, so a fix at longitude 120.5, latitude 30.25 returns
                // {120.5, 30.25}.
                if (l != null) return new double[]{l.getLongitude(), l.getLatitude()};
            }
        } catch (SecurityException e) {
            // 没有定位权限
        }
        // Reached when no provider has a cached fix or when location permission is denied.
        return null;
    }
}
