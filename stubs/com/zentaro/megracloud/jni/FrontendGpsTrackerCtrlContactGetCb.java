package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlContactGet (the real one is a native library).

public interface FrontendGpsTrackerCtrlContactGetCb {
    void onCtrlContactGet(int type, String name, String phone);
}
