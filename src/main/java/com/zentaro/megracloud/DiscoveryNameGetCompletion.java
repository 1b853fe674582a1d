package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. name is null on failure.
 */
public interface DiscoveryNameGetCompletion {
    public void onNameGetCompletion(final String error, final String name);
}
