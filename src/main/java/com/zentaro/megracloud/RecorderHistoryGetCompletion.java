package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. The three lists are null on failure.
 */
public interface RecorderHistoryGetCompletion {
    public void onHistoryGetCompletion(final String error, final ArrayList<RecorderHistoryStreamItem> historyStreamList, final ArrayList<RecorderHistorySnapshotItem> historySnapshotList, final ArrayList<RecorderHistoryEventItem> historyEventList);
}
