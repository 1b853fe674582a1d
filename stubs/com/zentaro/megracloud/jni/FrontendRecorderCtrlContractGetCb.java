package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of Recorder's CtrlContractGet (the real one is a native library).

public interface FrontendRecorderCtrlContractGetCb {
    void onCtrlContractGet(String number, String tokenCharge, int type, int term, long dateCreated, long dateRenewed, long dateValid, String assignedHandle);
}
