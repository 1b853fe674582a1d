package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryModuleEnableCompletion {
    public void onModuleEnableCompletion(final String error);
}
