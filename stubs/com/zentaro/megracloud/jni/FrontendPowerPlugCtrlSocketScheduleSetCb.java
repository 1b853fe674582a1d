package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlSocketScheduleSet (the real one is a native library).

/** Called once; the callee passes each schedule entry to CtrlSocketScheduleSetOne(cbCtx, ...). */
public interface FrontendPowerPlugCtrlSocketScheduleSetCb {
    void onCtrlSocketScheduleSet(long cbCtx);
}
