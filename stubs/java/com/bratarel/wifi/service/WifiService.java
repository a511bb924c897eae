// Stand-in for the maker's Wi-Fi library (not available): the app holds one; no member is called.
package com.bratarel.wifi.service;

public class WifiService {
}
