package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryNameSetCompletion {
    public void onNameSetCompletion(final String error);
}
