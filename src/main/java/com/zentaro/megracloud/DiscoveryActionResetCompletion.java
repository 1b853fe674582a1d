package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryActionResetCompletion {
    public void onActionResetCompletion(final String error);
}
