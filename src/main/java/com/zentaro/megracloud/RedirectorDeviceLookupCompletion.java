package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. deviceAddress and accessTicket are
 * null and deviceTls is false on failure.
 */
public interface RedirectorDeviceLookupCompletion {
    public void onDeviceLookupCompletion(final String error, final String deviceAddress, final boolean deviceTls, final String accessTicket);
}
