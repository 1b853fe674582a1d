package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface PowerPlugGroupUpdateCompletion {
    public void onGroupUpdateCompletion(final String error);
}
