package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlGroupScheduleSet (the real one is a native library).

/** Called once; the callee passes each schedule entry to CtrlGroupScheduleSetOne(cbCtx, ...). */
public interface FrontendPowerPlugCtrlGroupScheduleSetCb {
    void onCtrlGroupScheduleSet(long cbCtx);
}
