package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlAuxApnGet (the real one is a native library).

public interface FrontendGpsTrackerCtrlAuxApnGetCb {
    void onCtrlAuxApnGet(String identifier, String description, String country, String hostname, String username, String password);
}
