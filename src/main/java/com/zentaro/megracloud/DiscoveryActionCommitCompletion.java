package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryActionCommitCompletion {
    public void onActionCommitCompletion(final String error);
}
