package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlSearch (the real one is a native library).
public interface FrontendDiscoveryCtrlSearchCb {
    void onCtrlSearch(int index, String identifier, int type, int class_);
}
