/*
 * Callback for wifi requests whose taskType decides the request parameters. Connect sends a plain
 * map of location, hotspot ids, a NoCredit flag, the matched password id and APPID. Report puts
 * similar fields into a JSON array, encrypts and signs it, and keeps a string copy in
 * requestParams. The remaining types send the user id and device token. Responses pass straight to
 * the wrapped callback, and a failed report saves requestParams to WifiCache.reportCache. That
 * copy is filled only inside getRequestParams, so it must run before onFailed for the saved copy
 * to contain any fields.
 */
package com.garlevel.login;

import android.text.TextUtils;

import com.garlevel.base.GarlevelApplication;
import com.garlevel.common.UserCache;
import com.garlevel.logic.WifiCache;
import com.garlevel.network.callback.RequestCallback;
import com.garlevel.util.LocationUtils;
import com.bratarel.android.lib.security.BratarelSecurityUtils;
import com.bratarel.android.lib.utils.StringUtils;
import com.bratarel.wifi.service.WifiService;
import com.bratarel.wifi.service.entity.WifiItem;
import com.bratarel.wifi.service.entity.WifiPasswordItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiRequestTask extends RequestCallback {


    private int taskType;
    private RequestCallback callback = null;
    private WifiItem wifiItem = null;
    /**
     * True sends NoCredit as 0 and false sends 1; isHandleAward also returns it.
     */
    private boolean noCredit = true;
    /**
     * Filled only in the report branch of getRequestParams, and saved when the report fails.
     */
    private Map<String, String> requestParams = new HashMap<String, String>();
    /**
     * A null or empty value is sent as an empty APPID.
     */
    private String appId = null;

    public static final int TYPE_WIFI_ID = 0;
    public static final int TYPE_PASSWORD = 1;
    public static final int TYPE_CONNECT = 2;
    public static final int TYPE_REPORT = 3;

    private WifiService wifiService = null;

    /**
     * Delegates with a null appId.
     */
    public WifiRequestTask(int t, RequestCallback r,WifiItem w, boolean c) {
       this(t, r, w, c, null);
    }

    public WifiRequestTask(int type, RequestCallback r, WifiItem w, boolean c, String app) {
        taskType = type;
        callback = r;
        wifiItem = w;
        noCredit = c;
        appId = app;
    }

    @Override
    public void onSuccess(Object result, int status) {
        if (callback != null)
            callback.onSuccess(result, status);
    }


    @Override
    public void onSuccess(List<Object> rList, int total, int status) {
        if (callback != null)
            callback.onSuccess(rList, total, status);
    }

    @Override
    public void onFailed(String reason, int status) {
        // Only report requests keep their parameters on failure.
        if (TYPE_REPORT == taskType) {
            // 如果举报失败, 保存请求参数
            WifiCache.reportCache.save(requestParams);
        }

        if (callback != null)
            callback.onFailed(reason, status);
    }

    @Override
    public boolean isHandleAward() {
        return noCredit;
    }

    @Override
    public Map<String, Object> getRequestParams() {
        Map<String, Object> _map = new HashMap<String, Object>();
        if (TYPE_CONNECT == taskType) {

            // Both default to "0.0" when the location is null or has fewer than two entries; index
            // 0 is longitude and index 1 is latitude.
            String lng = "0.0", lat = "0.0";
            double[] lnglat = LocationUtils.getLocation();
            if (lnglat != null && lnglat.length > 1) {
                lng = String.valueOf(lnglat[0]);
                lat = String.valueOf(lnglat[1]);
            }

            _map.put("UserID", UserCache.getUserId());
            // wifiItem must be non-null for connect and report requests; its fields are read
            // without a check.
            _map.put("WifiID", wifiItem.nearbyHotpotId);
            _map.put("WiFiHotSpotId", wifiItem.id);
            _map.put("ServiceSetId", StringUtils.formatSsid(wifiItem.ssid));
            _map.put("Longitude", lng);
            _map.put("Latitude", lat);

            if(noCredit){
                _map.put("NoCredit", 0);
            }else{
                _map.put("NoCredit", 1);
            }
            // Uses the id of the first list entry whose password equals wifiItem.password. For
            // example, password "abc" against entries (7, "x") and (9, "abc") gives 9. The id
            // stays 0 when the password is empty, the list is null or empty, or nothing matches.
            int selectPwdId = 0;
            if (!TextUtils.isEmpty(wifiItem.password) && wifiItem.passwordList != null && wifiItem.passwordList.size() > 0) {
                for (WifiPasswordItem pwdItem : wifiItem.passwordList) {
                    if (wifiItem.password.equals(pwdItem.password)) {
                        selectPwdId = pwdItem.id;
                        break;
                    }
                }
            }

            // Connect uses the key "passwordId", while report uses "PasswordId".
            _map.put("passwordId", selectPwdId);

            //未指定APPID标识，则默认传空字符串
            if(TextUtils.isEmpty(appId)){
                _map.put("APPID", "");
            }else{
                _map.put("APPID", appId);
            }
        } else if (TYPE_REPORT == taskType) {
            // The report is a one-element JSON array, carried inside nObject as encrypted Data
            // plus Sign.
            JSONObject nObject = new JSONObject();
            JSONArray jsonList = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            String lng = "0.0", lat = "0.0";
            double[] lnglat = LocationUtils.getLocation();
            if (lnglat != null && lnglat.length > 1) {
                lng = String.valueOf(lnglat[0]);
                lat = String.valueOf(lnglat[1]);
            }
            try {
                jsonObject.put("UserID",UserCache.getUserId());
                // Each field goes both into the JSON and, as a string, into requestParams, so the
                // failure cache mirrors the request.
                requestParams.put("UserID",UserCache.getUserId());
                jsonObject.put("WiFiHotSpotId",wifiItem.id);
                requestParams.put("WiFiHotSpotId", String.valueOf(wifiItem.id));
                String ssidStr = StringUtils.formatSsid(wifiItem.ssid);
                jsonObject.put("ServiceSetId", ssidStr);
                requestParams.put("ServiceSetId", ssidStr);
                jsonObject.put("Longitude", lng);
                requestParams.put("Longitude", lng);
                jsonObject.put("Latitude",lat);
                requestParams.put("Latitude", lat);

                if(noCredit){
                    jsonObject.put("NoCredit", 0);
                    requestParams.put("NoCredit", String.valueOf(0));
                }else{
                    jsonObject.put("NoCredit", 1);
                    requestParams.put("NoCredit", String.valueOf(1));
                }
                // The report always carries StatusId 0 and an empty Description.
                jsonObject.put("StatusId",0);
                requestParams.put("StatusId", String.valueOf(0));

                int selectPwdId = 0;
                if (!TextUtils.isEmpty(wifiItem.password) && wifiItem.passwordList != null && wifiItem.passwordList.size() > 0) {
                    for (WifiPasswordItem pwdItem : wifiItem.passwordList) {
                        if (wifiItem.password.equals(pwdItem.password)) {
                            selectPwdId = pwdItem.id;
                            break;
                        }
                    }
                }
                jsonObject.put("PasswordId", selectPwdId);
                requestParams.put("PasswordId", String.valueOf(selectPwdId));
                jsonObject.put("Description", "");
                requestParams.put("Description","");
                if (TextUtils.isEmpty(appId)) {
                    jsonObject.put("APPID", "");
                    requestParams.put("APPID", "");
                } else {
                    jsonObject.put("APPID", appId);
                    requestParams.put("APPID", appId);
                }
                jsonList.put(jsonObject);
            } catch (Exception e) {

            }
            try {
                String	requestJosn = jsonList.toString();
                // The array text is transformed by BratarelSecurityUtils and signed; if either
                // call throws, the error is printed and nObject may lack Data or Sign.
                String securityData = BratarelSecurityUtils.getInstance(GarlevelApplication.getInstance()).securityOperation(requestJosn, 0, 8);
                String sign = BratarelSecurityUtils.getInstance(GarlevelApplication.getInstance()).getSign(requestJosn, 0);
                nObject.put("Data", securityData);
                nObject.put("Sign", sign);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The whole report goes under the single key "content".
            _map.put("content", nObject);
        } else {
            // TYPE_WIFI_ID and TYPE_PASSWORD, like any other type, send only the user id and
            // device token.
            _map.put("userid", UserCache.getUserId());
            _map.put("devicetoken", UserCache.getDeviceToken());
        }

        return _map;
    }

    private WifiService getWifiService() {
        // Reads the service from the application and also stores it in the field.
        wifiService = GarlevelApplication.getInstance().getWifiService();
        return wifiService;
    }


}
