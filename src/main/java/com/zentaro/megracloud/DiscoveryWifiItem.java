package com.zentaro.megracloud;

/**
 * A Wi-Fi network in a device's range as wifiScan reports it.
 */
public class DiscoveryWifiItem {
    private final String _bssid;
    private final String _ssid;
    private final int _security;

    public DiscoveryWifiItem(final String bssid, final String ssid, final int security) {
        _bssid = bssid;
        _ssid = ssid;
        _security = security;
    }

    public String getBssid() {
        return _bssid;
    }

    public String getSsid() {
        return _ssid;
    }

    public int getSecurity() {
        return _security;
    }
}
