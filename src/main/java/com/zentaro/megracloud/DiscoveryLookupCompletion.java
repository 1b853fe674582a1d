package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. index is 0 on failure.
 */
public interface DiscoveryLookupCompletion {
    public void onLookupCompletion(final String error, final int index);
}
