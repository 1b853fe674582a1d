package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface UpdateSetCertificateCompletion {
    public void onSetCertificateCompletion(final String error);
}
