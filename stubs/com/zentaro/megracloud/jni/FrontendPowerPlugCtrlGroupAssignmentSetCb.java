package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlGroupAssignmentSet (the real one is a native library).

/** Called once; the callee passes each socket sub-address to CtrlGroupAssignmentSetOne(cbCtx, ...). */
public interface FrontendPowerPlugCtrlGroupAssignmentSetCb {
    void onCtrlGroupAssignmentSet(long cbCtx);
}
