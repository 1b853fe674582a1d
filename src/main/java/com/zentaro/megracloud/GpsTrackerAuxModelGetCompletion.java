package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. models is null on failure.
 */
public interface GpsTrackerAuxModelGetCompletion {
    public void onAuxModelGetCompletion(final String error, final ArrayList<GpsTrackerAuxModelItem> models);
}
