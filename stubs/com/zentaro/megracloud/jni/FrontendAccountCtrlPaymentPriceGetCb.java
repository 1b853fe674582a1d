package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlPaymentPriceGet (the real one is a native library).

public interface FrontendAccountCtrlPaymentPriceGetCb {
    void onCtrlPaymentPriceGet(String itemIdentifier, String currencySymbol, int amount, int lengthQuantity, int lengthUnit, int renewalQuantity, int renewalUnit, long dateValidFrom, long dateValidTo);
}
