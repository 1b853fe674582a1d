package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlSocketGet (the real one is a native library).

/** Called once per socket listed. */
public interface FrontendPowerPlugCtrlSocketGetCb {
    void onCtrlSocketGet(String deviceHandle, String subAddress, String name, boolean requestedPower, boolean statusPower, int statusConsumption);
}
