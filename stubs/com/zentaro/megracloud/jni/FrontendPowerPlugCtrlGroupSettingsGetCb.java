package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlGroupSettingsGet (the real one is a native library).

/** Called once with the group's settings. */
public interface FrontendPowerPlugCtrlGroupSettingsGetCb {
    void onCtrlGroupSettingsGet(String timeZone, String profilePicture);
}
