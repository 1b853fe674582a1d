package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. groupList is null on failure.
 */
public interface PowerPlugGroupGetCompletion {
    public void onGroupGetCompletion(final String error, final ArrayList<PowerPlugGroupItem> groupList);
}
