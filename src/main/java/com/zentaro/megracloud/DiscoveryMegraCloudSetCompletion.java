package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface DiscoveryMegraCloudSetCompletion {
    public void onMegraCloudSetCompletion(final String error);
}
