package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. enabled is false and the strings null
 * on failure.
 */
public interface DiscoveryDdnsGetCompletion {
    public void onDdnsGetCompletion(final String error, final boolean enabled, final String username, final String domain);
}
