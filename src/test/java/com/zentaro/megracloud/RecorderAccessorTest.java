/*
 * Tests RecorderAccessor for producers, their recorded history, compilation jobs, contracts and
 * HLS playlists. Each test registers a new account through Cloud and gives its credentials to the
 * accessor. Producers are then created through the accessor, and footage is injected by calling
 * FrontendRecorder.CameraRecord with a producer's handle and password. Requests pass c.handler and
 * report to c.done; the helpers block on the shared Completion and return the result slots. Errors
 * come back as strings containing an MC code, with the other slots null.
 */
package com.zentaro.megracloud;

import com.zentaro.megracloud.jni.Cloud;
import com.zentaro.megracloud.jni.FrontendRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecorderAccessorTest {
    /**
     * Counts users across tests so every registered name is new.
     */
    private static int _users;
    private final Completion c = new Completion();
    private final RecorderAccessor acc = new RecorderAccessor(true);

    /** Registers a new account and gives its credentials to a. */
    private String user(RecorderAccessor a) {
        String u = "rec" + ++_users;
        assertTrue(Cloud.register(Cloud.init(true), "brand", u, "pw", u + "@mail.test", "en", false));
        a.setCredentials(u, "pw");
        return u;
    }

    /** Creates a producer; returns its handle and password. */
    private String[] producer(String name) {
        acc.producerCreate(name, 1, 2, c.handler, (e, h, p) -> c.done(e, h, p));
        Object[] r = c.await();
        assertNull(r[0]);
        return new String[] {(String) r[1], (String) r[2]};
    }

    private void record(String[] p, String kind, int type, long start, long end) {
        // Every record here must be accepted; snapshots and events pass 0 as the end date.
        assertTrue(FrontendRecorder.CameraRecord(p[0], p[1], kind, type, start, end));
    }

    private Object[] history(String h, Long from, Long to, boolean streams, boolean snapshots, boolean events) {
        // The results are error, streams, snapshots and events, in that order.
        acc.historyGet(h, from, to, streams, snapshots, events, c.handler, (e, s, i, v) -> c.done(e, s, i, v));
        return c.await();
    }

    private ArrayList<RecorderCompilationItem> compilations(String h) {
        acc.compilationGet(h, c.handler, (e, l) -> c.done(e, l));
        return list(c.await()[1]);
    }

    private ArrayList<RecorderContractItem> contracts(String number) {
        acc.contractGet(number, c.handler, (e, l) -> c.done(e, l));
        return list(c.await()[1]);
    }

    private String playlist(String h, long start, long end, boolean byteRanges) {
        acc.lookupHlsPlaylist(h, start, end, byteRanges, c.handler, (e, u) -> c.done(e, u));
        Object[] r = c.await();
        // Returns the error text if there is one, otherwise the playlist text, so callers can
        // check either with contains.
        return r[0] != null ? (String) r[0] : (String) r[1];
    }

    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> list(Object o) {
        return (ArrayList<T>) o;
    }

    @Test
    public void logsInAndOut() {
        String u = user(acc);
        acc.login(c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.logout(c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.setCredentials(u, "wrong");
        acc.login(c.handler, e -> c.done(e));
        assertTrue(((String) c.awaitFirst()).contains("MC-MAS-002"));
    }

    @Test
    public void producersCreateGetUpdateDelete() {
        user(acc);
        // In seconds, to compare with the producer's creation date.
        long before = System.currentTimeMillis() / 1000;
        String[] a = producer("door");
        String[] b = producer("yard");
        assertNotEquals(a[0], b[0]);
        acc.producerUpdate(a[0], "gate", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.producerGet(null, "gate", c.handler, (e, l) -> c.done(e, l));
        ArrayList<RecorderProducerItem> l = list(c.await()[1]);
        assertEquals(1, l.size());
        assertEquals(a[0], l.get(0).getHandle());
        assertTrue(l.get(0).getDateCreated() >= before);
        // A producer with no footage has last transmission 0.
        assertEquals(0, l.get(0).getDateLastTransmission());
        acc.producerDelete(a[0], c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.producerGet(a[0], null, c.handler, (e, x) -> c.done(e, x));
        // A deleted handle yields an empty list, not an error.
        assertTrue(list(c.await()[1]).isEmpty());
        acc.producerGet(null, null, c.handler, (e, x) -> c.done(e, x));
        l = list(c.await()[1]);
        assertEquals(1, l.size());
        assertEquals("yard", l.get(0).getName());
    }

    @Test
    public void historyGetRangeDelete() {
        user(acc);
        String[] p = producer("cam");
        // Records arrive out of order, yet history is sorted by start, so stream 100-110 comes
        // first.
        record(p, "stream", 0, 110, 120);
        record(p, "stream", 0, 100, 110);
        record(p, "snapshot", 0, 105, 0);
        record(p, "event", 3, 108, 0);
        record(p, "snapshot", 0, 200, 0);
        // With all three flags false, every kind is returned: two streams, two snapshots and one
        // event.
        Object[] r = history(p[0], null, null, false, false, false);
        ArrayList<RecorderHistoryStreamItem> s = list(r[1]);
        ArrayList<RecorderHistorySnapshotItem> i = list(r[2]);
        ArrayList<RecorderHistoryEventItem> v = list(r[3]);
        assertEquals(2, s.size());
        assertEquals(100, s.get(0).getDateStart());
        assertEquals(120, s.get(1).getDateEnd());
        assertTrue(s.get(0).getVideoUrl().contains(p[0]));
        assertEquals(2, i.size());
        assertEquals(200, i.get(1).getDateRecorded());
        assertEquals(1, v.size());
        assertEquals(3, v.get(0).getEventType());
        // Window 111 to 150 keeps stream 110-120, which overlaps it though it starts before 111;
        // both snapshots (105, 200) and the event (108) lie outside.
        r = history(p[0], 111L, 150L, false, true, false);
        assertEquals(1, list(r[1]).size());
        assertEquals(110, ((RecorderHistoryStreamItem) list(r[1]).get(0)).getDateStart());
        assertTrue(list(r[2]).isEmpty());
        assertTrue(list(r[3]).isEmpty());
        acc.historyRange(p[0], c.handler, (e, f, t) -> c.done(e, f, t));
        r = c.await();
        // The range runs from the earliest start, 100, to the latest item, the snapshot at 200.
        assertEquals(100L, r[1]);
        assertEquals(200L, r[2]);
        // Deleting 100 to 115 removes stream 100-110, snapshot 105 and event 108, but keeps stream
        // 110-120, which ends after 115.
        acc.historyDelete(p[0], 100, 115, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        r = history(p[0], null, null, false, false, false);
        assertEquals(1, list(r[1]).size());
        assertEquals(1, list(r[2]).size());
        assertTrue(list(r[3]).isEmpty());
        acc.producerGet(p[0], null, c.handler, (e, l) -> c.done(e, l));
        // Last transmission stays at 200 after the delete.
        assertEquals(200, ((RecorderProducerItem) list(c.await()[1]).get(0)).getDateLastTransmission());
    }

    @Test
    public void compilationsCreateGetCancelDelete() {
        user(acc);
        String[] p = producer("cam");
        record(p, "stream", 0, 100, 160);
        // Job a spans 100-150, inside the recorded 100-160, so it is finished at once with state
        // 1. Job b reaches 300 and stays at state 0 with no URL.
        acc.compilationCreate(p[0], "a", 60, 1, 100, 150, c.handler, (e, j) -> c.done(e, j));
        String done = (String) c.await()[1];
        acc.compilationCreate(p[0], "b", 0, 2, 150, 300, c.handler, (e, j) -> c.done(e, j));
        String pending = (String) c.await()[1];
        assertNotEquals(done, pending);
        ArrayList<RecorderCompilationItem> l = compilations(p[0]);
        assertEquals(2, l.size());
        assertEquals(done, l.get(0).getJob());
        assertEquals(60, l.get(0).getUtcOffset());
        assertEquals(150, l.get(0).getDateEnd());
        assertEquals(1, l.get(0).getState());
        assertTrue(l.get(0).getUrl().endsWith(done + ".mp4"));
        assertEquals(0, l.get(1).getState());
        assertNull(l.get(1).getUrl());
        acc.compilationCancel(done, c.handler, e -> c.done(e));
        // A finished job can't be cancelled and fails with MC-REC-003.
        assertTrue(((String) c.awaitFirst()).contains("MC-REC-003"));
        acc.compilationCancel(pending, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        // After cancellation, footage that now covers 150-300 leaves b at state 2 rather than
        // finishing it.
        record(p, "stream", 0, 160, 300);
        assertEquals(2, compilations(p[0]).get(1).getState());
        acc.compilationDelete(done, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        l = compilations(p[0]);
        assertEquals(1, l.size());
        assertEquals("b", l.get(0).getName());
    }

    @Test
    public void contractsCreateAssignUpdateGetDelete() {
        user(acc);
        String h = producer("cam")[0];
        acc.contractCreate(c.handler, (e, n) -> c.done(e, n));
        String n1 = (String) c.await()[1];
        acc.contractCreate(c.handler, (e, n) -> c.done(e, n));
        String n2 = (String) c.await()[1];
        assertNotEquals(n1, n2);
        acc.contractAssign(n1, h, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.contractUpdate(n1, "token", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        RecorderContractItem k = contracts(n1).get(0);
        assertEquals("token", k.getTokenCharge());
        assertEquals(h, k.getAssignedHandle());
        // A contract's valid date stays 0 after assignment and a token update.
        assertEquals(0, k.getDateValid());
        acc.contractDelete(n1, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.contractAssign(n2, h, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        // Deleting the producer keeps contract n2 but clears its assigned handle.
        acc.producerDelete(h, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        ArrayList<RecorderContractItem> l = contracts(null);
        assertEquals(1, l.size());
        assertEquals(n2, l.get(0).getNumber());
        assertNull(l.get(0).getAssignedHandle());
    }

    @Test
    public void hlsPlaylistListsStreamsInSpan() {
        user(acc);
        String[] p = producer("cam");
        record(p, "stream", 0, 100, 110);
        record(p, "stream", 0, 110, 120);
        // A gap from 120 to 130 separates the third stream.
        record(p, "stream", 0, 130, 140);
        // Span 112 to 135 overlaps the second and third streams but not the first, which ends at
        // 110; each listed stream gets a 10-second EXTINF and a from/to query.
        String q = playlist(p[0], 112, 135, false);
        assertTrue(q.startsWith("#EXTM3U\n"));
        assertTrue(q.contains("#EXTINF:10,\n"));
        assertTrue(q.contains("stream.ts?from=110&to=120\n"));
        assertTrue(q.contains("stream.ts?from=130&to=140\n"));
        assertFalse(q.contains("from=100"));
        assertTrue(q.endsWith("#EXT-X-ENDLIST\n"));
        String b = playlist(p[0], 112, 135, true);
        // With byte ranges, the two listed segments are 1250000 bytes at offsets 1250000 and
        // 2500000, and no entry starts at offset 0 because the first stream is left out.
        assertTrue(b.contains("#EXT-X-BYTERANGE:1250000@1250000\n"));
        assertTrue(b.contains("#EXT-X-BYTERANGE:1250000@2500000\n"));
        assertFalse(b.contains("@0\n"));
        // A span with no stream yields MC-REC-005.
        assertTrue(playlist(p[0], 150, 160, false).contains("MC-REC-005"));
    }

    @Test
    public void unknownHandlesJobsAndContractsFail() {
        user(acc);
        String[] p = producer("cam");
        // A wrong producer password is refused.
        assertFalse(FrontendRecorder.CameraRecord(p[0], "wrong", "stream", 0, 1, 2));
        RecorderAccessor other = new RecorderAccessor(true);
        user(other);
        // Another account can neither update this producer (MC-REC-001) nor see it.
        other.producerUpdate(p[0], "x", c.handler, e -> c.done(e));
        assertTrue(((String) c.awaitFirst()).contains("MC-REC-001"));
        other.producerGet(null, null, c.handler, (e, l) -> c.done(e, l));
        assertTrue(list(c.await()[1]).isEmpty());
        // An unknown handle gives MC-REC-001 with null lists.
        Object[] r = history("nope", null, null, false, false, false);
        assertTrue(((String) r[0]).contains("MC-REC-001"));
        assertNull(r[1]);
        acc.compilationCancel("nope", c.handler, e -> c.done(e));
        // An unknown job gives MC-REC-002, assigning a contract to an unknown producer gives
        // MC-REC-001, and an unknown contract number gives MC-REC-004.
        assertTrue(((String) c.awaitFirst()).contains("MC-REC-002"));
        acc.contractCreate(c.handler, (e, n) -> c.done(e, n));
        String n = (String) c.await()[1];
        acc.contractAssign(n, "nope", c.handler, e -> c.done(e));
        assertTrue(((String) c.awaitFirst()).contains("MC-REC-001"));
        acc.contractGet("nope", c.handler, (e, l) -> c.done(e, l));
        assertTrue(((String) c.awaitFirst()).contains("MC-REC-004"));
    }

    @Test
    public void noLoginFailsUntilCredentialsAreSet() {
        // Without credentials the request fails with MC-MAS-002 and a null list; once user() sets
        // them, the same call succeeds without an explicit login.
        acc.producerGet(null, null, c.handler, (e, l) -> c.done(e, l));
        Object[] r = c.await();
        assertTrue(((String) r[0]).contains("MC-MAS-002"));
        assertNull(r[1]);
        user(acc);
        acc.producerGet(null, null, c.handler, (e, l) -> c.done(e, l));
        assertNull(c.awaitFirst());
    }
}
