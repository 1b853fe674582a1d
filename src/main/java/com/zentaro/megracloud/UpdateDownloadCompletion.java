package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. data is null on failure.
 */
public interface UpdateDownloadCompletion {
    public void onDownloadCompletion(final String error, final byte[] data);
}
