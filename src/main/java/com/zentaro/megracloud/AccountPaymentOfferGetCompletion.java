package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. offers is null on failure.
 */
public interface AccountPaymentOfferGetCompletion {
    public void onPaymentOfferGetCompletion(final String error, final ArrayList<AccountPaymentOfferItem> offers);
}
