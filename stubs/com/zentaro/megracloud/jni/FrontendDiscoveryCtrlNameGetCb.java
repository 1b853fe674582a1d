package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlNameGet (the real one is a native library).
public interface FrontendDiscoveryCtrlNameGetCb {
    void onCtrlNameGet(String name);
}
