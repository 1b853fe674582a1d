package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryCustomSetCompletion {
    public void onCustomSetCompletion(final String error);
}
