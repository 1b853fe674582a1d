package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success.
 */
public interface PowerPlugGroupAssignmentSetCompletion {
    public void onGroupAssignmentSet(final String error);
}
