package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlMegraCloudGet (the real one is a native library).
public interface FrontendDiscoveryCtrlMegraCloudGetCb {
    void onCtrlMegraCloudGet(boolean enabled, String adminUsername, String endpointUsername, String cls, String license, String probeUrl, String probeMarker);
}
