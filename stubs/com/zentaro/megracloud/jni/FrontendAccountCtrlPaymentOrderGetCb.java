package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlPaymentOrderGet (the real one is a native library).

public interface FrontendAccountCtrlPaymentOrderGetCb {
    void onCtrlPaymentOrderGet(int id, int type, int dateCreated);
}
