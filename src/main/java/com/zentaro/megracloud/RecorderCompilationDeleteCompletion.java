package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface RecorderCompilationDeleteCompletion {
    public void onCompilationDeleteCompletion(final String error);
}
