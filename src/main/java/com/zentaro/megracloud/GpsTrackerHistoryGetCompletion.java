package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. history is null on failure.
 */
public interface GpsTrackerHistoryGetCompletion {
    public void onHistoryGetCompletion(final String error, final ArrayList<GpsTrackerHistoryItem> history);
}
