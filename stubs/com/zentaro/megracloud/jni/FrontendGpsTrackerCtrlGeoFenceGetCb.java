package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlGeoFenceGet (the real one is a native library).

public interface FrontendGpsTrackerCtrlGeoFenceGetCb {
    void onCtrlGeoFenceGet(int type, String name, int latitude, int longitude, int radius, boolean smsAlarm);
}
