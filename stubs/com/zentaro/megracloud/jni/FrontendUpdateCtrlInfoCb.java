package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlInfo (the real one is a native library).
public interface FrontendUpdateCtrlInfoCb {
    void onCtrlInfo(int index, String productName, boolean packageImportant, long packageVersion, String packageDescription, String packageAddress);
}
