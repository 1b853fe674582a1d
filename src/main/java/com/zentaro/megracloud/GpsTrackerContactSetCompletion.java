package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface GpsTrackerContactSetCompletion {
    public void onContactSetCompletion(final String error);
}
