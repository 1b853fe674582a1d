package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlPaymentItemGet (the real one is a native library).

public interface FrontendAccountCtrlPaymentItemGetCb {
    void onCtrlPaymentItemGet(String identifier, String description, int chargingMode);
}
