package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface PowerPlugGroupScheduleSetCompletion {
    public void onGroupScheduleSet(final String error);
}
