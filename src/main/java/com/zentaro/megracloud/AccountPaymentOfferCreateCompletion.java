package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. offerId is 0 on failure.
 */
public interface AccountPaymentOfferCreateCompletion {
    public void onPaymentOfferCreateCompletion(final String error, final int offerId);
}
