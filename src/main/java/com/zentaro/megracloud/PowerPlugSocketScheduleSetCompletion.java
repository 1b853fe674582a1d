package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface PowerPlugSocketScheduleSetCompletion {
    public void onSocketScheduleSet(final String error);
}
