package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface RecorderContractAssignCompletion {
    public void onContractAssignCompletion(final String error);
}
