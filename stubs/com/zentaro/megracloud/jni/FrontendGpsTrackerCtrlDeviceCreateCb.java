package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlDeviceCreate (the real one is a native library).

public interface FrontendGpsTrackerCtrlDeviceCreateCb {
    void onCtrlDeviceCreate(String handle);
}
