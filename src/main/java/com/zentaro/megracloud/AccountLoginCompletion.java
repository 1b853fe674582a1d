package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface AccountLoginCompletion {
    public void onLoginCompletion(final String error);
}
