package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlWifiGet (the real one is a native library).
public interface FrontendDiscoveryCtrlWifiGetCb {
    void onCtrlWifiGet(boolean enabled, String ssid, int region, int security);
}
