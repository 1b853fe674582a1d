package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryWifiSetCompletion {
    public void onWifiSetCompletion(final String error);
}
