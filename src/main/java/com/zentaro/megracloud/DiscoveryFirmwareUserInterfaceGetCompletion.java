package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. version is 0 on failure.
 */
public interface DiscoveryFirmwareUserInterfaceGetCompletion {
    public void onFirmwareUserInterfaceGetCompletion(final String error, final long version);
}
