package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. item is null on failure.
 */
public interface PushTopicCreateCompletion {
    public void onTopicCreateCompletion(final String error, final PushCreatedTopicItem item);
}
