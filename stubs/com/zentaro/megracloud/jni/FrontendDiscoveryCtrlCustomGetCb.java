package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlCustomGet (the real one is a native library).
public interface FrontendDiscoveryCtrlCustomGetCb {
    void onCtrlCustomGet(String customData);
}
