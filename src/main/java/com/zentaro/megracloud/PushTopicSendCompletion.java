package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. count is 0 on failure.
 */
public interface PushTopicSendCompletion {
    public void onTopicSendCompletion(final String error, final int count);
}
