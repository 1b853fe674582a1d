package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. timeZoneList is null on failure.
 */
public interface PowerPlugAuxTimeZoneGetCompletion {
    public void onAuxTimeZoneGetCompletion(final String error, final ArrayList<PowerPlugAuxTimeZoneItem> timeZoneList);
}
