package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface GpsTrackerHistoryDeleteCompletion {
    public void onHistoryDeleteCompletion(final String error);
}
