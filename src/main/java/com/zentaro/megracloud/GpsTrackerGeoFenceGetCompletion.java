package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. geoFences is null on failure.
 */
public interface GpsTrackerGeoFenceGetCompletion {
    public void onGeoFenceGetCompletion(final String error, final ArrayList<GpsTrackerGeoFenceItem> geoFences);
}
