package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. contractList is null on failure.
 */
public interface RecorderContractGetCompletion {
    public void onContractGetCompletion(final String error, final ArrayList<RecorderContractItem> contractList);
}
