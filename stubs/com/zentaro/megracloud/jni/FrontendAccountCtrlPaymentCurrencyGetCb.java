package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlPaymentCurrencyGet (the real one is a native library).

public interface FrontendAccountCtrlPaymentCurrencyGetCb {
    void onCtrlPaymentCurrencyGet(String symbol, String name);
}
