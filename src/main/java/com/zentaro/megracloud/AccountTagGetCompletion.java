package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. tags is null on failure.
 */
public interface AccountTagGetCompletion {
    public void onTagGetCompletion(final String error, final ArrayList<AccountTagItem> tags);
}
