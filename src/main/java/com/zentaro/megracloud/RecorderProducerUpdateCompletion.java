package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface RecorderProducerUpdateCompletion {
    public void onProducerUpdateCompletion(final String error);
}
