package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. deviceList is null on failure.
 */
public interface PowerPlugDeviceGetCompletion {
    public void onDeviceGetCompletion(final String error, final ArrayList<PowerPlugDeviceItem> deviceList);
}
