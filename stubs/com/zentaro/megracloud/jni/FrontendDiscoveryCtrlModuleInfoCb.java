package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlModuleInfo (the real one is a native library).
public interface FrontendDiscoveryCtrlModuleInfoCb {
    void onCtrlModuleInfo(int type, String name, boolean enabled);
}
