package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface RedirectorDeviceUpdateCompletion {
    public void onDeviceUpdateCompletion(final String error);
}
