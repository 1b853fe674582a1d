package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlSocketScheduleGet (the real one is a native library).

/** Called once per schedule entry, in stored order. */
public interface FrontendPowerPlugCtrlSocketScheduleGetCb {
    void onCtrlSocketScheduleGet(String name, int days, int time, int action, int type, long dateFrom, long dateTo);
}
