package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface PowerPlugGroupDeleteCompletion {
    public void onGroupDeleteCompletion(final String error);
}
