package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface PushSubscriptionSetCompletion {
    public void onSubscriptionSetCompletion(final String error);
}
