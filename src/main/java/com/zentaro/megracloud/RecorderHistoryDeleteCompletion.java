package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface RecorderHistoryDeleteCompletion {
    public void onHistoryDeleteCompletion(final String error);
}
