package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlWifiScan (the real one is a native library).
public interface FrontendDiscoveryCtrlWifiScanCb {
    void onCtrlWifiScan(String bssid, String ssid, int security);
}
