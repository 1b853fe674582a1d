package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface RecorderCompilationCancelCompletion {
    public void onCompilationCancelCompletion(final String error);
}
