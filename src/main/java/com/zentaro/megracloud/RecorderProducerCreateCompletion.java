package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. handle and password are null on failure.
 */
public interface RecorderProducerCreateCompletion {
    public void onProducerCreateCompletion(final String error, final String handle, final String password);
}
