package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. producerList is null on failure.
 */
public interface RecorderProducerGetCompletion {
    public void onProducerGetCompletion(final String error, final ArrayList<RecorderProducerItem> producerList);
}
