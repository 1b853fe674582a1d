package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlGroupGet (the real one is a native library).

/** Called once per group listed. */
public interface FrontendPowerPlugCtrlGroupGetCb {
    void onCtrlGroupGet(String subAddress, String name, int requestedPowerOn, int requestedPowerOff, int statusPowerOn, int statusPowerOff, int statusConsumption);
}
