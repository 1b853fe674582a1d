package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryActionRebootCompletion {
    public void onActionRebootCompletion(final String error);
}
