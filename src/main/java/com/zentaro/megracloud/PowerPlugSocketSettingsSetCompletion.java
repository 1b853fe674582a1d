package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface PowerPlugSocketSettingsSetCompletion {
    public void onSocketSettingsSetCompletion(final String error);
}
