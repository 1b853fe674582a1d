/*
 * Tests PushAccessor topics: creating topics with separate sending and subscription
 * authenticators, replacing a device token's subscriptions, and sending to a topic with a count of
 * tokens reached. create, set, get and send each issue one call and block on the shared
 * Completion. get renders a token's subscriptions as "guid/authenticator " pairs, so whole lists
 * compare as one string.
 */
package com.zentaro.megracloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushAccessorTest {
    private final PushAccessor acc = new PushAccessor(false);
    private final Completion c = new Completion();

    private PushCreatedTopicItem create() {
        acc.topicCreate(c.handler, (e, t) -> c.done(e, t));
        Object[] v = c.await();
        assertNull(v[0]);
        return (PushCreatedTopicItem) v[1];
    }

    private static PushSubscribedTopicItem sub(PushCreatedTopicItem t) {
        // A subscription pairs the topic GUID with its subscription authenticator.
        return new PushSubscribedTopicItem(t.getTopicGuid(), t.getAuthenticatorSubscription());
    }

    private Object set(String token, PushSubscribedTopicItem... items) {
        // The given list replaces the token's subscriptions, and only the error slot is returned.
        acc.subscriptionSet(token, 1, "en", new ArrayList<>(List.of(items)), c.handler, e -> c.done(e));
        return c.awaitFirst();
    }

    @SuppressWarnings("unchecked")
    private String get(String token) {
        acc.subscriptionGet(token, 1, "en", c.handler, (e, l) -> c.done(e, l));
        Object[] v = c.await();
        assertNull(v[0]);
        StringBuilder b = new StringBuilder();
        for (PushSubscribedTopicItem i : (ArrayList<PushSubscribedTopicItem>) v[1]) b.append(i.getGuid()).append('/').append(i.getAuthenticator()).append(' ');
        return b.toString();
    }

    private Object[] send(PushCreatedTopicItem t, String authenticator) {
        acc.topicSend(t.getTopicGuid(), authenticator, "m1", "", c.handler, (e, n) -> c.done(e, n));
        return c.await();
    }

    @Test
    public void topicsSubscriptionsAndSends() {
        PushCreatedTopicItem a = create(), b = create();
        assertTrue(!a.getTopicGuid().equals(b.getTopicGuid()) && !a.getAuthenticatorSending().equals(a.getAuthenticatorSubscription()));
        assertNull(set("tok-1", sub(a)));
        assertNull(set("tok-2", sub(a), sub(b)));
        assertEquals(a.getTopicGuid() + "/" + a.getAuthenticatorSubscription() + " " + b.getTopicGuid() + "/" + b.getAuthenticatorSubscription() + " ", get("tok-2"));
        // Topic a has tok-1 and tok-2, so the send reaches 2; b has only tok-2.
        assertArrayEquals(new Object[] { null, 2 }, send(a, a.getAuthenticatorSending()));
        assertArrayEquals(new Object[] { null, 1 }, send(b, b.getAuthenticatorSending()));
        // Resubscribing tok-2 to b alone drops it from a, so a now reaches only tok-1.
        assertNull(set("tok-2", sub(b)));
        assertArrayEquals(new Object[] { null, 1 }, send(a, a.getAuthenticatorSending()));
    }

    @Test
    public void authenticatorsAndUnknownTopicsAreChecked() {
        PushCreatedTopicItem a = create(), b = create();
        assertNull(set("tok-3", sub(a)));
        // One bad entry, a's sending authenticator, makes the whole set fail with MC-PSH-002, and
        // tok-3 keeps its earlier list.
        Object e = set("tok-3", sub(b), new PushSubscribedTopicItem(a.getTopicGuid(), a.getAuthenticatorSending()));
        assertTrue(e.toString().startsWith("MC-PSH-002"));
        assertEquals(a.getTopicGuid() + "/" + a.getAuthenticatorSubscription() + " ", get("tok-3"));
        assertTrue(set("tok-3", new PushSubscribedTopicItem("no-such-topic", "x")).toString().startsWith("MC-PSH-001"));
        // Sending with the subscription authenticator fails with MC-PSH-002 and a count of 0.
        Object[] v = send(a, a.getAuthenticatorSubscription());
        assertTrue(v[0].toString().startsWith("MC-PSH-002") && v[1].equals(0));
        // An unknown token yields an empty list and no error.
        assertEquals("", get("tok-unknown"));
    }
}
