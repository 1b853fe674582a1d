package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. version is 0 on failure.
 */
public interface DiscoveryFirmwareSystemGetCompletion {
    public void onFirmwareSystemGetCompletion(final String error, final long version);
}
