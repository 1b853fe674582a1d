package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface AccountPaymentOfferCancelCompletion {
    public void onPaymentOfferCancelCompletion(final String error);
}
