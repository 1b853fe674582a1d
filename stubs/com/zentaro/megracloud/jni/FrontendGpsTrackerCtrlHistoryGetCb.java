package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlHistoryGet (the real one is a native library).

public interface FrontendGpsTrackerCtrlHistoryGetCb {
    void onCtrlHistoryGet(int type, int latitude, int longitude, String address, long dateRecorded);
}
