package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. timeZone and profilePicture are null
 * on failure.
 */
public interface PowerPlugSocketSettingsGetCompletion {
    public void onSocketSettingsGet(final String error, final String timeZone, final String profilePicture);
}
