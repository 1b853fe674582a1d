package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface GpsTrackerGeoFenceSetCompletion {
    public void onGeoFenceSetCompletion(final String error);
}
