package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of Recorder's CtrlCompilationGet (the real one is a native library).

public interface FrontendRecorderCtrlCompilationGetCb {
    void onCtrlCompilationGet(String job, String name, int utcOffset, int mode, int state, String url, long dateCreated, long dateStart, long dateEnd);
}
