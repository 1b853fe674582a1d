package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is always null.
 */
public interface RecorderLogoutCompletion {
    public void onLogoutCompletion(final String error);
}
