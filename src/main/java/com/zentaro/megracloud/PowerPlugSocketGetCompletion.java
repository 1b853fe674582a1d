package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. socketList is null on failure.
 */
public interface PowerPlugSocketGetCompletion {
    public void onSocketGetCompletion(final String error, final ArrayList<PowerPlugSocketItem> socketList);
}
