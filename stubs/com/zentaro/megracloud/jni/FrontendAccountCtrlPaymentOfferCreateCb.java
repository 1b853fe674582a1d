package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlPaymentOfferCreate (the real one is a native library).

public interface FrontendAccountCtrlPaymentOfferCreateCb {
    void onCtrlPaymentOfferCreate(int offerId);
}
