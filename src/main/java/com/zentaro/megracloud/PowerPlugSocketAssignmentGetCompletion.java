package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. groupSubAddresses is null on failure.
 */
public interface PowerPlugSocketAssignmentGetCompletion {
    public void onSocketAssignmentGet(final String error, final ArrayList<String> groupSubAddresses);
}
