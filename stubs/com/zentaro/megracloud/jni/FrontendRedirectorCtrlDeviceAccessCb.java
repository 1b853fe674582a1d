package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendRedirector.CtrlDeviceAccess (the real one is a native library).

/** Called once with a new access ticket for the endpoint. */
public interface FrontendRedirectorCtrlDeviceAccessCb {
    void onCtrlDeviceAccess(String accessTicket);
}
