package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. Both dates are 0 on failure.
 */
public interface RecorderHistoryRangeCompletion {
    public void onHistoryRangeCompletion(final String error, final long dateRecordedFrom, final long dateRecordedTo);
}
