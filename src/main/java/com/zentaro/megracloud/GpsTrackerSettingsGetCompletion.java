package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. On failure the ints are 0 and profilePicture is null.
 */
public interface GpsTrackerSettingsGetCompletion {
    public void onSettingsGetCompletion(final String error, final int callMode, final int operationMode, final int profileColor, final String profilePicture);
}
