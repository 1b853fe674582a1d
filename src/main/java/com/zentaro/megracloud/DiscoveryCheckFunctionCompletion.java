package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryCheckFunctionCompletion {
    public void onCheckFunctionCompletion(final String error);
}
