package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlTagGet (the real one is a native library).

public interface FrontendAccountCtrlTagGetCb {
    void onCtrlTagGet(String group, String name, String value);
}
