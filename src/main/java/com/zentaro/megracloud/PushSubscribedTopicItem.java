package com.zentaro.megracloud;

/**
 * A topic of a device's subscription, with the topic's subscription authenticator.
 */
public class PushSubscribedTopicItem {
    private final String _guid;
    private final String _authenticator;

    public PushSubscribedTopicItem(final String guid, final String authenticator) {
        _guid = guid;
        _authenticator = authenticator;
    }

    public String getGuid() {
        return _guid;
    }

    public String getAuthenticator() {
        return _authenticator;
    }
}
