package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. handle is null on failure.
 */
public interface GpsTrackerDeviceCreateCompletion {
    public void onDeviceCreateCompletion(final String error, final String handle);
}
