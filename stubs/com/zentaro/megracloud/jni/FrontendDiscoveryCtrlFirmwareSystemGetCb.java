package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlFirmwareSystemGet (the real one is a native library).
public interface FrontendDiscoveryCtrlFirmwareSystemGetCb {
    void onCtrlFirmwareSystemGet(long version);
}
