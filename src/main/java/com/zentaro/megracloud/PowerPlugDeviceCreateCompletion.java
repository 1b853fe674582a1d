package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. handle, secretKey and subAddresses are
 * null on failure.
 */
public interface PowerPlugDeviceCreateCompletion {
    public void onDeviceCreateCompletion(final String error, final String handle, final String secretKey, final String subAddresses);
}
