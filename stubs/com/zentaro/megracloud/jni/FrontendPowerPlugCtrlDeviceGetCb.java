package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlDeviceGet (the real one is a native library).

/** Called once per device listed. */
public interface FrontendPowerPlugCtrlDeviceGetCb {
    void onCtrlDeviceGet(String handle, String mac, String firmware, int latitude, int longitude, long dateCreated, long dateLastContact, String identifierModel);
}
