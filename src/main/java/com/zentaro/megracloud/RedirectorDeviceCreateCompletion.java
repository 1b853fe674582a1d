package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. endpoint, password and ssoSecretKey
 * are null on failure; ssoSecretKey is also null when no SSO was required.
 */
public interface RedirectorDeviceCreateCompletion {
    public void onDeviceCreateCompletion(final String error, final String endpoint, final String password, final String ssoSecretKey);
}
