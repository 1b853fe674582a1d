package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface AccountTagDeleteCompletion {
    public void onTagDeleteCompletion(final String error);
}
