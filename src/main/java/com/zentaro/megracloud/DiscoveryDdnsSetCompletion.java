package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryDdnsSetCompletion {
    public void onDdnsSetCompletion(final String error);
}
