package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlLookup (the real one is a native library).
public interface FrontendDiscoveryCtrlLookupCb {
    void onCtrlLookup(int index);
}
