package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface RecorderContractUpdateCompletion {
    public void onContractUpdateCompletion(final String error);
}
