package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of CtrlPaymentOfferGet (the real one is a native library).

public interface FrontendAccountCtrlPaymentOfferGetCb {
    void onCtrlPaymentOfferGet(int id, String itemIdentifier, String currencySymbol, int priceAmount, int priceLengthQuantity, int priceLengthUnit, int priceRenewalQuantity, int priceRenewalUnit, String tokenCharge, String tokenPayment, int state, long dateCreated);
}
