package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. enabled is false, ssid null, region
 * and security 0 on failure.
 */
public interface DiscoveryWifiGetCompletion {
    public void onWifiGetCompletion(final String error, final boolean enabled, final String ssid, final int region, final int security);
}
