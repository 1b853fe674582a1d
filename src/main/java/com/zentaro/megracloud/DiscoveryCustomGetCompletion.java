package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. customData is null on failure.
 */
public interface DiscoveryCustomGetCompletion {
    public void onCustomGetCompletion(final String error, final String customData);
}
