package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface AccountRegisterCompletion {
    public void onRegisterCompletion(final String error);
}
