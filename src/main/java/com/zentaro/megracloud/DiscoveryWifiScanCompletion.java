package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. wifiList is null on failure.
 */
public interface DiscoveryWifiScanCompletion {
    public void onWifiScanCompletion(final String error, final ArrayList<DiscoveryWifiItem> wifiList);
}
