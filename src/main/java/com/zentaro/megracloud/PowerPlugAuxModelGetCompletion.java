package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. modelList is null on failure.
 */
public interface PowerPlugAuxModelGetCompletion {
    public void onAuxModelGetCompletion(final String error, final ArrayList<PowerPlugAuxModelItem> modelList);
}
