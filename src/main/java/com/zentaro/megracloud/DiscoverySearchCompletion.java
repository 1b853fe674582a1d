package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. deviceList is null on failure.
 */
public interface DiscoverySearchCompletion {
    public void onSearchCompletion(final String error, final ArrayList<DiscoveryDeviceItem> deviceList);
}
