package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of Recorder's CtrlContractCreate (the real one is a native library).

public interface FrontendRecorderCtrlContractCreateCb {
    void onCtrlContractCreate(String number);
}
