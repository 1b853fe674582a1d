package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface AccountTagSetCompletion {
    public void onTagSetCompletion(final String error);
}
