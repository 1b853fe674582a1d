package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlFirmwareUserInterfaceGet (the real one is a native library).
public interface FrontendDiscoveryCtrlFirmwareUserInterfaceGetCb {
    void onCtrlFirmwareUserInterfaceGet(long version);
}
