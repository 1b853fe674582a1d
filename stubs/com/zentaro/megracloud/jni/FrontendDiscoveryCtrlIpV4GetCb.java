package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlIpV4Get (the real one is a native library).
public interface FrontendDiscoveryCtrlIpV4GetCb {
    void onCtrlIpV4Get(int port, boolean dhcp, String ip, String mask, String gateway, String dns);
}
