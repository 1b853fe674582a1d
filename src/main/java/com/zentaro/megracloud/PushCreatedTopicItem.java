package com.zentaro.megracloud;

/**
 * A new topic: its GUID, the authenticator for sending to it and the one for subscribing.
 */
public class PushCreatedTopicItem {
    private final String _topicGuid;
    private final String _authenticatorSending;
    private final String _authenticatorSubscription;

    public PushCreatedTopicItem(final String topicGuid, final String authenticatorSending, final String authenticatorSubscription) {
        _topicGuid = topicGuid;
        _authenticatorSending = authenticatorSending;
        _authenticatorSubscription = authenticatorSubscription;
    }

    public String getTopicGuid() {
        return _topicGuid;
    }

    public String getAuthenticatorSending() {
        return _authenticatorSending;
    }

    public String getAuthenticatorSubscription() {
        return _authenticatorSubscription;
    }
}
