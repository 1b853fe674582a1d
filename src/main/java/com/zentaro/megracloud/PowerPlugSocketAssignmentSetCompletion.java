package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface PowerPlugSocketAssignmentSetCompletion {
    public void onSocketAssignmentSet(final String error);
}
