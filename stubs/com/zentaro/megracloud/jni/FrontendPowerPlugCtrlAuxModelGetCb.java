package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of FrontendPowerPlug.CtrlAuxModelGet (the real one is a native library).

/** Called once per model of the catalogue. */
public interface FrontendPowerPlugCtrlAuxModelGetCb {
    void onCtrlAuxModelGet(String identifier, String description, int socketCount);
}
