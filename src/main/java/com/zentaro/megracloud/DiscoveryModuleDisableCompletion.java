package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryModuleDisableCompletion {
    public void onModuleDisableCompletion(final String error);
}
