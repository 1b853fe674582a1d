package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. schedule is null on failure.
 */
public interface PowerPlugGroupScheduleGetCompletion {
    public void onGroupScheduleGet(final String error, final ArrayList<PowerPlugGroupScheduleItem> schedule);
}
