package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface GpsTrackerSettingsSetCompletion {
    public void onSettingsSetCompletion(final String error);
}
