package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlSubscriptionSet (the real one is a native library).
public interface FrontendPushCtrlSubscriptionSetCb {
    void onCtrlSubscriptionSet(long cbCtx);
}
