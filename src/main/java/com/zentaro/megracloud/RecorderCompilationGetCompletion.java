package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. compilationList is null on failure.
 */
public interface RecorderCompilationGetCompletion {
    public void onCompilationGetCompletion(final String error, final ArrayList<RecorderCompilationItem> compilationList);
}
