package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface PowerPlugSocketControlCompletion {
    public void onSocketControlCompletion(final String error);
}
