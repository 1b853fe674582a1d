package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. prices is null on failure.
 */
public interface AccountPaymentPriceGetCompletion {
    public void onPaymentPriceGetCompletion(final String error, final ArrayList<AccountPaymentPriceItem> prices);
}
