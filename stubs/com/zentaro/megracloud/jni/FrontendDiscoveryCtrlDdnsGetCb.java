package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlDdnsGet (the real one is a native library).
public interface FrontendDiscoveryCtrlDdnsGetCb {
    void onCtrlDdnsGet(boolean enabled, String username, String domain);
}
