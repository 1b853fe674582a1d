package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of Recorder's CtrlProducerGet (the real one is a native library).

public interface FrontendRecorderCtrlProducerGetCb {
    void onCtrlProducerGet(String handle, String name, long dateCreated, long dateLastTransmission);
}
