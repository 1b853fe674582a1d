package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. moduleList is null on failure.
 */
public interface DiscoveryModuleInfoCompletion {
    public void onModuleInfoCompletion(final String error, final ArrayList<DiscoveryModuleItem> moduleList);
}
