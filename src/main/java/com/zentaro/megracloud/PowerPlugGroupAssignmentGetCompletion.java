package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. socketSubAddresses is null on failure.
 */
public interface PowerPlugGroupAssignmentGetCompletion {
    public void onGroupAssignmentGet(final String error, final ArrayList<String> socketSubAddresses);
}
