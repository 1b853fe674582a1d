package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlGroupAssignmentGet (the real one is a native library).

/** Called once per socket of the group. */
public interface FrontendPowerPlugCtrlGroupAssignmentGetCb {
    void onCtrlGroupAssignmentGet(String socketSubAddress);
}
