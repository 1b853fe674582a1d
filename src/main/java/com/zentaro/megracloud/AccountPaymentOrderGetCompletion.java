package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. orders is null on failure.
 */
public interface AccountPaymentOrderGetCompletion {
    public void onPaymentOrderGetCompletion(final String error, final ArrayList<AccountPaymentOrderItem> orders);
}
