package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. apns is null on failure.
 */
public interface GpsTrackerAuxApnGetCompletion {
    public void onAuxApnGetCompletion(final String error, final ArrayList<GpsTrackerAuxApnItem> apns);
}
