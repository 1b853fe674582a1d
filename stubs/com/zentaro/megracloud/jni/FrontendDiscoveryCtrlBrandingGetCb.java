package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlBrandingGet (the real one is a native library).
public interface FrontendDiscoveryCtrlBrandingGetCb {
    void onCtrlBrandingGet(String branding);
}
