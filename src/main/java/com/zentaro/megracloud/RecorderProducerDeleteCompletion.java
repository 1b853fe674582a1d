package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface RecorderProducerDeleteCompletion {
    public void onProducerDeleteCompletion(final String error);
}
