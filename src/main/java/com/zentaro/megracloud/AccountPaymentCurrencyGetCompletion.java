package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. currencies is null on failure.
 */
public interface AccountPaymentCurrencyGetCompletion {
    public void onPaymentCurrencyGetCompletion(final String error, final ArrayList<AccountPaymentCurrencyItem> currencies);
}
