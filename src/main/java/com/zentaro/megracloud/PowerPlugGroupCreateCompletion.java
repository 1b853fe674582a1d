package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. subAddress is null on failure.
 */
public interface PowerPlugGroupCreateCompletion {
    public void onGroupCreateCompletion(final String error, final String subAddress);
}
