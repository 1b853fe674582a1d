package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is always null: logging out cannot fail.
 */
public interface RedirectorLogoutCompletion {
    public void onLogoutCompletion(final String error);
}
