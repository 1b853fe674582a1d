package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlTopicSend (the real one is a native library).
public interface FrontendPushCtrlTopicSendCb {
    void onCtrlTopicSend(int count);
}
