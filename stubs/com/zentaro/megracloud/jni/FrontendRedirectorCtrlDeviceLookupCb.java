package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendRedirector.CtrlDeviceLookup (the real one is a native library).

/** Called once with the endpoint's public address and whether TLS is required. */
public interface FrontendRedirectorCtrlDeviceLookupCb {
    void onCtrlDeviceLookup(String address, boolean tls);
}
