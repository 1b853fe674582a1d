package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlDeviceCreate (the real one is a native library).

/** Called once with the new device's handle, secret key and its sockets' sub-addresses (";"-separated). */
public interface FrontendPowerPlugCtrlDeviceCreateCb {
    void onCtrlDeviceCreate(String handle, String secretKey, String subAddresses);
}
