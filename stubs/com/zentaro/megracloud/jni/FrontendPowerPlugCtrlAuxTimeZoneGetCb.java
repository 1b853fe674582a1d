package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlAuxTimeZoneGet (the real one is a native library).

/** Called once per time zone of the catalogue. */
public interface FrontendPowerPlugCtrlAuxTimeZoneGetCb {
    void onCtrlAuxTimeZoneGet(String name);
}
