package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlDeviceGet (the real one is a native library).

public interface FrontendGpsTrackerCtrlDeviceGetCb {
    void onCtrlDeviceGet(String handle, String name, String imei, String phone, String firmware, int statusLatitude, int statusLongitude, String statusAddress, int statusBatteryLevel, int statusGpsLevel, int statusGsmLevel, long dateCreated, long dateLastContact, String identifierModel, String identifierApn);
}
