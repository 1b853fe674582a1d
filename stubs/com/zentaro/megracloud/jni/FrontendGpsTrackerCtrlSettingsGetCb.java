package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlSettingsGet (the real one is a native library).

public interface FrontendGpsTrackerCtrlSettingsGetCb {
    void onCtrlSettingsGet(int callMode, int operationMode, int profileColor, String profilePicture);
}
