package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface PowerPlugGroupSettingsSetCompletion {
    public void onGroupSettingsSetCompletion(final String error);
}
