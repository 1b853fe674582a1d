package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of Recorder's CtrlProducerCreate (the real one is a native library).

public interface FrontendRecorderCtrlProducerCreateCb {
    void onCtrlProducerCreate(String handle, String password);
}
