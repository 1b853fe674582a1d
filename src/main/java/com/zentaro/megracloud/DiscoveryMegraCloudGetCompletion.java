package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. enabled is false and the strings null
 * on failure.
 */
public interface DiscoveryMegraCloudGetCompletion {
    public void onMegraCloudGetCompletion(final String error, final boolean enabled, final String adminUsername, final String endpointUsername, final String class_, final String license, final String probeUrl, final String probeMarker);
}
