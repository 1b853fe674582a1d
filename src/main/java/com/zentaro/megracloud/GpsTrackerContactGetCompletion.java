package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. contacts is null on failure.
 */
public interface GpsTrackerContactGetCompletion {
    public void onContactGetCompletion(final String error, final ArrayList<GpsTrackerContactItem> contacts);
}
