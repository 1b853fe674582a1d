package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlAuxModelGet (the real one is a native library).

public interface FrontendGpsTrackerCtrlAuxModelGetCb {
    void onCtrlAuxModelGet(String identifier, String description, int limitGeoFences, int limitSosContacts, int limitFamilyContacts, int limitWhitelistContacts);
}
