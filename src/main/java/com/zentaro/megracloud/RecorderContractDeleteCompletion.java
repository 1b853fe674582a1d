package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface RecorderContractDeleteCompletion {
    public void onContractDeleteCompletion(final String error);
}
