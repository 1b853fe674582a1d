package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of UpdLookup (the real one is a native library).
public interface FrontendDynamicDnsUpdLookupCb {
    void onUpdLookup(String deviceAddress);
}
