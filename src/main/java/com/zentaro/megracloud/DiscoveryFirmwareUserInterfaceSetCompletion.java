package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryFirmwareUserInterfaceSetCompletion {
    public void onFirmwareUserInterfaceSetCompletion(final String error);
}
