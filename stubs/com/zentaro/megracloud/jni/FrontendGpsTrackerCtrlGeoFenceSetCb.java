package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlGeoFenceSet (the real one is a native library).

public interface FrontendGpsTrackerCtrlGeoFenceSetCb {
    void onCtrlGeoFenceSet(long cbCtx);
}
