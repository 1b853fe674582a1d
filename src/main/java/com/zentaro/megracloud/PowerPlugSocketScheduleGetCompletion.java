package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. schedule is null on failure.
 */
public interface PowerPlugSocketScheduleGetCompletion {
    public void onSocketScheduleGet(final String error, final ArrayList<PowerPlugSocketScheduleItem> schedule);
}
