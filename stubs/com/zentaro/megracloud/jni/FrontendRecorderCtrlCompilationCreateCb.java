package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of Recorder's CtrlCompilationCreate (the real one is a native library).

public interface FrontendRecorderCtrlCompilationCreateCb {
    void onCtrlCompilationCreate(String job);
}
