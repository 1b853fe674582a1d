package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface RedirectorDeviceDeleteCompletion {
    public void onDeviceDeleteCompletion(final String error);
}
