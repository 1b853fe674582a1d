package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlHistoryRange (the real one is a native library).

public interface FrontendGpsTrackerCtrlHistoryRangeCb {
    void onCtrlHistoryRange(long dateRecordedFrom, long dateRecordedTo);
}
