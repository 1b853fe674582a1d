package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlSocketAssignmentSet (the real one is a native library).

/** Called once; the callee passes each group sub-address to CtrlSocketAssignmentSetOne(cbCtx, ...). */
public interface FrontendPowerPlugCtrlSocketAssignmentSetCb {
    void onCtrlSocketAssignmentSet(long cbCtx);
}
