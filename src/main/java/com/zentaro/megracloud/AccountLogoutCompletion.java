package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. Logout always succeeds, so error is always null.
 */
public interface AccountLogoutCompletion {
    public void onLogoutCompletion(final String error);
}
