package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlSocketAssignmentGet (the real one is a native library).

/** Called once per group that the socket belongs to. */
public interface FrontendPowerPlugCtrlSocketAssignmentGetCb {
    void onCtrlSocketAssignmentGet(String groupSubAddress);
}
