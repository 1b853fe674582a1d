package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. infoList is null on failure.
 */
public interface UpdateInfoCompletion {
    public void onInfoCompletion(final String error, final ArrayList<UpdateInfoItem> infoList);
}
