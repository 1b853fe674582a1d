package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. contractNumber is null on failure.
 */
public interface RecorderContractCreateCompletion {
    public void onContractCreateCompletion(final String error, final String contractNumber);
}
