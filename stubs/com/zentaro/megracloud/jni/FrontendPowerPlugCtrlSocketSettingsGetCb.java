package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlSocketSettingsGet (the real one is a native library).

/** Called once with the socket's settings. */
public interface FrontendPowerPlugCtrlSocketSettingsGetCb {
    void onCtrlSocketSettingsGet(String timeZone, String profilePicture);
}
