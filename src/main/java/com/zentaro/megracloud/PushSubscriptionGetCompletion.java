package com.zentaro.megracloud;

import java.util.ArrayList;

/**
 * Called on the Handler's thread. error is null on success. items is null on failure.
 */
public interface PushSubscriptionGetCompletion {
    public void onSubscriptionGetCompletion(final String error, final ArrayList<PushSubscribedTopicItem> items);
}
