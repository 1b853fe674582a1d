/*
 * Callback for a device lookup's outcome: error text, or address.
 */
package com.zentaro.megracloud;

public interface DynamicDnsDeviceLookupCompletion {
    public void onDeviceLookupCompletion(final String error, final String deviceAddress);
}
