package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryFirmwareSystemSetCompletion {
    public void onFirmwareSystemSetCompletion(final String error);
}
