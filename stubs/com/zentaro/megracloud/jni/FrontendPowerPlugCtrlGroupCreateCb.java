package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlGroupCreate (the real one is a native library).

/** Called once with the new group's sub-address. */
public interface FrontendPowerPlugCtrlGroupCreateCb {
    void onCtrlGroupCreate(String subAddress);
}
