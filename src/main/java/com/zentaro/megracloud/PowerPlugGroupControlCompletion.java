package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface PowerPlugGroupControlCompletion {
    public void onGroupControlCompletion(final String error);
}
