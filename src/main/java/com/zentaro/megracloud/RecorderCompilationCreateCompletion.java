package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. job is null on failure.
 */
public interface RecorderCompilationCreateCompletion {
    public void onCompilationCreateCompletion(final String error, final String job);
}
