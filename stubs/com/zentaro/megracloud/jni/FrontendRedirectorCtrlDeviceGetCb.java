package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendRedirector.CtrlDeviceGet (the real one is a native library).

/** Called once per device listed. */
public interface FrontendRedirectorCtrlDeviceGetCb {
    void onCtrlDeviceGet(String endpoint, String name, String class_, String license, long dateCreated, long dateLastBind);
}
