// Stand-in for the maker's Wi-Fi library (not available): a hotspot and its known passwords.
package com.bratarel.wifi.service.entity;

import java.util.List;

public class WifiItem {
    public int nearbyHotpotId;
    public int id;
    public String ssid;
    public String password;
    public List<WifiPasswordItem> passwordList;
}
