package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. timeZone and profilePicture are null
 * on failure.
 */
public interface PowerPlugGroupSettingsGetCompletion {
    public void onGroupSettingsGetCompletion(final String error, final String timeZone, final String profilePicture);
}
