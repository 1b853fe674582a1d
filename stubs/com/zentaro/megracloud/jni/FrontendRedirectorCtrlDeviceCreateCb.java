package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendRedirector.CtrlDeviceCreate (the real one is a native library).

/** Called once with the new device's endpoint, password and SSO secret key (null when no SSO was required). */
public interface FrontendRedirectorCtrlDeviceCreateCb {
    void onCtrlDeviceCreate(String endpoint, String password, String ssoSecretKey);
}
