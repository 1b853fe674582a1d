package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryIpv4SetCompletion {
    public void onIpV4SetCompletion(final String error);
}
