package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. devices is null on failure.
 */
public interface GpsTrackerDeviceGetCompletion {
    public void onDeviceGetCompletion(final String error, final ArrayList<GpsTrackerDeviceItem> devices);
}
