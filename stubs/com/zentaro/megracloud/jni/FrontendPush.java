package com.zentaro.megracloud.jni;

// Stand-in for the native push frontend (the real one is a native library talking to the push service).

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the native frontend of push and the push service behind it. Topics and device
 * subscriptions are kept in memory for all contexts. A send delivers nothing: it counts the device
 * tokens subscribed to the topic. GUIDs and authenticators are name-based UUIDs of a counter.
 */
public final class FrontendPush {
    /** Topic GUID to its {sending, subscription} authenticators. */
    private static final Map<String, String[]> _topics = new HashMap<>();
    /** Device token to the GUIDs of its topics. */
    private static final Map<String, List<String>> _subscriptions = new HashMap<>();
    /** A CtrlSubscriptionSet's callback context to the {GUID, authenticator} pairs given so far. */
    private static final Map<Long, List<String[]>> _pending = new HashMap<>();
    private static long _next = 1;

    private FrontendPush() {
    }

    public static synchronized long CtrlInit(boolean production) {
        return Cloud.init(production);
    }

    public static synchronized void CtrlDestroy(long ctx) {
        Cloud.destroy(ctx);
    }

    public static synchronized String CtrlError(long ctx) {
        return Cloud.error(ctx);
    }

    public static synchronized boolean CtrlTopicCreate(long ctx, FrontendPushCtrlTopicCreateCb cb) {
        if (!Cloud.valid(ctx)) return false;
        long n = _next++;
        String guid = uuid("topic", n), sending = uuid("sending", n), subscription = uuid("subscription", n);
        _topics.put(guid, new String[] { sending, subscription });
        cb.onCtrlTopicCreate(guid, sending, subscription);
        return true;
    }

    public static synchronized boolean CtrlTopicSend(long ctx, String topicGuid, String topicAuthenticator, String messageGuid, String messageTags, FrontendPushCtrlTopicSendCb cb) {
        if (!Cloud.valid(ctx) || !check(ctx, topicGuid, topicAuthenticator, 0)) return false;
        int count = 0;
        for (List<String> topics : _subscriptions.values()) if (topics.contains(topicGuid)) count++;
        cb.onCtrlTopicSend(count);
        return true;
    }

    /** Replaces the device's topics with those given through CtrlSubscriptionSetOne; none is kept if one fails. */
    public static synchronized boolean CtrlSubscriptionSet(long ctx, String deviceToken, int deviceType, String deviceLanguage, FrontendPushCtrlSubscriptionSetCb cb) {
        if (!Cloud.valid(ctx)) return false;
        long cbCtx = _next++;
        List<String[]> items = new ArrayList<>();
        _pending.put(cbCtx, items);
        try {
            cb.onCtrlSubscriptionSet(cbCtx);
        } finally {
            _pending.remove(cbCtx);
        }
        List<String> guids = new ArrayList<>();
        for (String[] item : items) {
            if (!check(ctx, item[0], item[1], 1)) return false;
            if (!guids.contains(item[0])) guids.add(item[0]);
        }
        _subscriptions.put(deviceToken, guids);
        return true;
    }

    public static synchronized void CtrlSubscriptionSetOne(long cbCtx, String topicGuid, String authenticator) {
        List<String[]> items = _pending.get(cbCtx);
        if (items != null) items.add(new String[] { topicGuid, authenticator });
    }

    public static synchronized boolean CtrlSubscriptionGet(long ctx, String deviceToken, int deviceType, String deviceLanguage, FrontendPushCtrlSubscriptionGetCb cb) {
        if (!Cloud.valid(ctx)) return false;
        for (String guid : _subscriptions.getOrDefault(deviceToken, List.of())) cb.onCtrlSubscriptionGet(guid, _topics.get(guid)[1]);
        return true;
    }

    private static String uuid(String kind, long n) {
        return UUID.nameUUIDFromBytes((kind + n).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Whether the topic exists and authenticator is its sending (0) or subscription (1) one; else sets the error. */
    private static boolean check(long ctx, String guid, String authenticator, int which) {
        String[] topic = _topics.get(guid);
        if (topic == null) return Cloud.fail(ctx, "MC-PSH-001: Unknown topic " + guid);
        return topic[which].equals(authenticator) || Cloud.fail(ctx, "MC-PSH-002: Wrong authenticator for topic " + guid);
    }
}
