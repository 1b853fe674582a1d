package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlDownload (the real one is a native library).
public interface FrontendUpdateCtrlDownloadCb {
    void onCtrlDownload(byte[] data);
}
