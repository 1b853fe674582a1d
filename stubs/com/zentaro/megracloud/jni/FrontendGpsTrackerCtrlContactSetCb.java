package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlContactSet (the real one is a native library).

public interface FrontendGpsTrackerCtrlContactSetCb {
    void onCtrlContactSet(long cbCtx);
}
