package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlSubscriptionGet (the real one is a native library).
public interface FrontendPushCtrlSubscriptionGetCb {
    void onCtrlSubscriptionGet(String topicGuid, String authenticator);
}
