package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlTopicCreate (the real one is a native library).
public interface FrontendPushCtrlTopicCreateCb {
    void onCtrlTopicCreate(String topicGuid, String authenticatorSending, String authenticatorSubscription);
}
