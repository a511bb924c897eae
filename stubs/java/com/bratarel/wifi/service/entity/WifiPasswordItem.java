// Stand-in for the maker's Wi-Fi library (not available): one known password of a hotspot.
package com.bratarel.wifi.service.entity;

public class WifiPasswordItem {
    public int id;
    public String password;
}
