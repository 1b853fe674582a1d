package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of Recorder's CtrlHistoryGet (the real one is a native library).

public interface FrontendRecorderCtrlHistoryGetCb {
    void onCtrlHistoryGetStream(String videoUrl, long dateStart, long dateEnd);
    void onCtrlHistoryGetSnapshot(String imageUrl, long dateRecorded);
    void onCtrlHistoryGetEvent(int eventType, long dateRecorded);
}
