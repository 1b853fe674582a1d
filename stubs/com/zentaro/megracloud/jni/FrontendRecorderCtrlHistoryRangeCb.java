package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of Recorder's CtrlHistoryRange (the real one is a native library).

public interface FrontendRecorderCtrlHistoryRangeCb {
    void onCtrlHistoryRange(long dateRecordedFrom, long dateRecordedTo);
}
