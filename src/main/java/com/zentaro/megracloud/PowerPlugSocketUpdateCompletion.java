package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface PowerPlugSocketUpdateCompletion {
    public void onSocketUpdateCompletion(final String error);
}
