/*
 * Posts a WifiRequestTask of each type through ApiClient and inspects the body StubServer recorded
 * for it. send waits for the callback to add a result, then returns the last record under that
 * api, which is the request just made. Report bodies are decrypted and their signature checked
 * before their entries are stored.
 */
package com.garlevel.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlevel.ServerTest;
import com.garlevel.common.UserCache;
import com.garlevel.logic.ApiClient;
import com.bratarel.wifi.service.entity.WifiItem;
import com.bratarel.wifi.service.entity.WifiPasswordItem;
import com.garlevel.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WifiRequestTaskTest extends ServerTest {
    /**
     * Builds a hotspot whose password matches the second list entry, so tasks that send a password
     * id are expected to pick id 2. The SSID keeps surrounding quotes, which the request must
     * strip.
     */
    static WifiItem hotspot() {
        WifiItem w = new WifiItem();
        w.nearbyHotpotId = 31;
        w.id = 32;
        w.ssid = "\"CoffeeShop\"";
        w.password = "pw-two";
        WifiPasswordItem one = new WifiPasswordItem(), two = new WifiPasswordItem();
        one.id = 1;
        one.password = "pw-one";
        two.id = 2;
        two.password = "pw-two";
        w.passwordList = Arrays.asList(one, two);
        return w;
    }

    private JSONObject send(String api, WifiRequestTask task) throws Exception {
        int before = results.size();
        ApiClient.post(api, new HashMap<>(), task);
        await(() -> results.size() > before);
        List<JSONObject> records = server.wifiRecords.get(api);
        return records.get(records.size() - 1);
    }

    @Test
    public void connectSendsTheHotspotAndLocation() throws Exception {
        signIn("xiaolin", "123456");
        JSONObject r = send("wifi/connect", new WifiRequestTask(WifiRequestTask.TYPE_CONNECT, callback, hotspot(), true));
        assertEquals(1, results.get(0));
        assertEquals("1001", r.getString("UserID"));
        assertEquals(31, r.getIntValue("WifiID"));
        assertEquals(32, r.getIntValue("WiFiHotSpotId"));
        assertEquals("CoffeeShop", r.getString("ServiceSetId"));
        // No location has been simulated yet, so Longitude is expected as 0.0.
        assertEquals("0.0", r.getString("Longitude"));
        assertEquals(0, r.getIntValue("NoCredit"));
        assertEquals(2, r.getIntValue("passwordId"));
        assertEquals("", r.getString("APPID"));

        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(120.5);
        l.setLatitude(30.25);
        // Robolectric's LocationManager shadow reports this fix, which the next task is expected
        // to send as its coordinates.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // The flag maps inversely: true gave NoCredit 0 above, so false must give 1. The extra
        // argument is expected as APPID.
        r = send("wifi/connect", new WifiRequestTask(WifiRequestTask.TYPE_CONNECT, callback, hotspot(), false, "app7"));
        assertEquals("120.5", r.getString("Longitude"));
        assertEquals("30.25", r.getString("Latitude"));
        assertEquals(1, r.getIntValue("NoCredit"));
        assertEquals("app7", r.getString("APPID"));
    }

    @Test
    public void reportIsSignedAndCheckedByTheServer() throws Exception {
        signIn("xiaolin", "123456");
        // StubServer records a report only when its Sign matches the decrypted Data, so reading it
        // back proves both encryption and signing. The key here is PasswordId, capitalised unlike
        // connect's passwordId.
        JSONObject r = send("wifi/report", new WifiRequestTask(WifiRequestTask.TYPE_REPORT, callback, hotspot(), true));
        assertEquals(1, results.get(0));
        assertEquals("CoffeeShop", r.getString("ServiceSetId"));
        assertEquals(2, r.getIntValue("PasswordId"));
        assertEquals("1001", r.getString("UserID"));
    }

    @Test
    public void idAndPasswordRequestsSendTheUserAndDevice() throws Exception {
        signIn("xiaolin", "123456");
        // No hotspot is given, and these requests are expected to carry only the user and device
        // identifiers, in lower-case keys.
        JSONObject r = send("wifi/password", new WifiRequestTask(WifiRequestTask.TYPE_PASSWORD, callback, null, true));
        assertEquals("1001", r.getString("userid"));
        assertEquals(UserCache.getDeviceToken(), r.getString("devicetoken"));
    }

    @Test
    public void aFailedReportIsKept() throws Exception {
        signIn("xiaolin", "123456");
        // With the server stopped the callback gets -1, and the report is expected to be kept as a
        // JSON array in the wifi_report preferences.
        server.stop();
        ApiClient.post("wifi/report", new HashMap<>(), new WifiRequestTask(WifiRequestTask.TYPE_REPORT, callback, hotspot(), true));
        await(() -> results.size() == 1);
        assertEquals(-1, results.get(0));
        String kept = RuntimeEnvironment.getApplication().getSharedPreferences("wifi_report", 0).getString("reports", "[]");
        assertEquals("CoffeeShop", JSON.parseArray(kept).getJSONObject(0).getString("ServiceSetId"));
        server = new StubServer(18080);
    }
}
