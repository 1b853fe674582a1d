package com.zentaro.megracloud.jni;

// Stand-in for the native frontend of the recorder service (the real one is a native library).

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the native recorder frontend and the cloud recorder service behind it, in memory on
 * the shared {@link Cloud} store. Each account holds its producers (cameras), compilation jobs and
 * contracts. A producer's history is what a camera records through {@link #CameraRecord}. Handles,
 * passwords, job ids, contract numbers and URLs come from counters, handles and times. Dates are
 * seconds since 1970; "now" is the system clock.
 */
public final class FrontendRecorder {

    /** Compilation states: waiting for footage up to its end date, footage complete, cancelled. */
    private static final int STATE_PENDING = 0;
    private static final int STATE_DONE = 1;
    private static final int STATE_CANCELLED = 2;
    /** The one kind of contract: recording, for a term of 30 days once paid. */
    private static final int CONTRACT_TYPE = 1;
    private static final int CONTRACT_TERM_DAYS = 30;
    /** Size of one second of footage in the producer's stream file, for HLS byte ranges. */
    private static final long BYTES_PER_SECOND = 125000;
    private static final String BASE = "https://recorder.cloud.invalid/";

    private static final class Record {
        final String kind;
        final int eventType;
        final long dateStart;
        final long dateEnd;

        Record(String kind, int eventType, long dateStart, long dateEnd) {
            this.kind = kind;
            this.eventType = eventType;
            this.dateStart = dateStart;
            this.dateEnd = dateEnd;
        }
    }

    private static final class Producer {
        final String handle;
        final String password;
        final long dateCreated;
        String name;
        long dateLastTransmission;
        /** In time order. */
        final ArrayList<Record> history = new ArrayList<>();

        Producer(String handle, String password, String name, long dateCreated) {
            this.handle = handle;
            this.password = password;
            this.name = name;
            this.dateCreated = dateCreated;
        }
    }

    private static final class Compilation {
        final String job;
        final Producer producer;
        final String name;
        final int utcOffset;
        final int mode;
        final long dateCreated;
        final long dateStart;
        final long dateEnd;
        int state = STATE_PENDING;

        Compilation(String job, Producer producer, String name, int utcOffset, int mode, long dateCreated, long dateStart, long dateEnd) {
            this.job = job;
            this.producer = producer;
            this.name = name;
            this.utcOffset = utcOffset;
            this.mode = mode;
            this.dateCreated = dateCreated;
            this.dateStart = dateStart;
            this.dateEnd = dateEnd;
        }
    }

    private static final class Contract {
        final String number;
        final long dateCreated;
        String tokenCharge;
        Producer assigned;

        Contract(String number, long dateCreated) {
            this.number = number;
            this.dateCreated = dateCreated;
        }
    }

    private static final class Store {
        final Map<String, Producer> producers = new LinkedHashMap<>();
        final Map<String, Compilation> compilations = new LinkedHashMap<>();
        final Map<String, Contract> contracts = new LinkedHashMap<>();
    }

    private static final Map<Cloud.Account, Store> _stores = new IdentityHashMap<>();
    private static long _nextProducer = 1;
    private static long _nextJob = 1;
    private static long _nextContract = 1;

    private FrontendRecorder() {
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

    public static synchronized boolean CtrlLogin(long ctx, String username, String password) {
        return Cloud.login(ctx, username, password);
    }

    public static synchronized boolean CtrlProducerCreate(long ctx, String name, int audioCodec, int videoCodec, FrontendRecorderCtrlProducerCreateCb cb) {
        Store s = store(ctx);
        if (s == null) return false;
        String handle = String.format("P%08d", _nextProducer++);
        String password = Integer.toHexString((handle + ":" + name).hashCode());
        s.producers.put(handle, new Producer(handle, password, name, now()));
        cb.onCtrlProducerCreate(handle, password);
        return true;
    }

    public static synchronized boolean CtrlProducerUpdate(long ctx, String handle, String name) {
        Producer p = producer(ctx, handle);
        if (p == null) return false;
        p.name = name;
        return true;
    }

    public static synchronized boolean CtrlProducerDelete(long ctx, String handle) {
        Producer p = producer(ctx, handle);
        if (p == null) return false;
        Store s = store(ctx);
        s.producers.remove(handle);
        s.compilations.values().removeIf(c -> c.producer == p);
        for (Contract c : s.contracts.values()) {
            if (c.assigned == p) c.assigned = null;
        }
        return true;
    }

    /** A null filter matches every producer. */
    public static synchronized boolean CtrlProducerGet(long ctx, String filterByHandle, String filterByName, FrontendRecorderCtrlProducerGetCb cb) {
        Store s = store(ctx);
        if (s == null) return false;
        for (Producer p : s.producers.values()) {
            if (filterByHandle != null && !filterByHandle.equals(p.handle)) continue;
            if (filterByName != null && !filterByName.equals(p.name)) continue;
            cb.onCtrlProducerGet(p.handle, p.name, p.dateCreated, p.dateLastTransmission);
        }
        return true;
    }

    /** Reports, in time order, the records that overlap the range; a null bound is open. */
    public static synchronized boolean CtrlHistoryGet(long ctx, String handle, Long filterByDateRecordedFrom, Long filterByDateRecordedTo, boolean suppressStreams, boolean suppressSnapshots, boolean suppressEvents, FrontendRecorderCtrlHistoryGetCb cb) {
        Producer p = producer(ctx, handle);
        if (p == null) return false;
        for (Record r : p.history) {
            if (filterByDateRecordedFrom != null && r.dateEnd < filterByDateRecordedFrom) continue;
            if (filterByDateRecordedTo != null && r.dateStart > filterByDateRecordedTo) continue;
            if (r.kind.equals("stream") && !suppressStreams) cb.onCtrlHistoryGetStream(streamUrl(p, r), r.dateStart, r.dateEnd);
            if (r.kind.equals("snapshot") && !suppressSnapshots) cb.onCtrlHistoryGetSnapshot(BASE + p.handle + "/snapshot/" + r.dateStart + ".jpg", r.dateStart);
            if (r.kind.equals("event") && !suppressEvents) cb.onCtrlHistoryGetEvent(r.eventType, r.dateStart);
        }
        return true;
    }

    /** The first and last recorded date; 0 and 0 for an empty history. */
    public static synchronized boolean CtrlHistoryRange(long ctx, String handle, FrontendRecorderCtrlHistoryRangeCb cb) {
        Producer p = producer(ctx, handle);
        if (p == null) return false;
        long from = 0;
        long to = 0;
        for (Record r : p.history) {
            if (from == 0 || r.dateStart < from) from = r.dateStart;
            if (r.dateEnd > to) to = r.dateEnd;
        }
        cb.onCtrlHistoryRange(from, to);
        return true;
    }

    /** Removes the records that lie wholly inside the range, so no footage outside it is lost. */
    public static synchronized boolean CtrlHistoryDelete(long ctx, String handle, long dateRecordedFrom, long dateRecordedTo) {
        Producer p = producer(ctx, handle);
        if (p == null) return false;
        p.history.removeIf(r -> r.dateStart >= dateRecordedFrom && r.dateEnd <= dateRecordedTo);
        return true;
    }

    public static synchronized boolean CtrlCompilationCreate(long ctx, String handle, String name, int utcOffset, int mode, long dateFrom, long dateTo, FrontendRecorderCtrlCompilationCreateCb cb) {
        Producer p = producer(ctx, handle);
        if (p == null) return false;
        String job = p.handle + "-J" + _nextJob++;
        store(ctx).compilations.put(job, new Compilation(job, p, name, utcOffset, mode, now(), dateFrom, dateTo));
        cb.onCtrlCompilationCreate(job);
        return true;
    }

    /** Only a pending job can be cancelled. */
    public static synchronized boolean CtrlCompilationCancel(long ctx, String job) {
        Compilation c = compilation(ctx, job);
        if (c == null) return false;
        if (c.state != STATE_PENDING) return Cloud.fail(ctx, "MC-REC-003: Compilation job is not pending");
        c.state = STATE_CANCELLED;
        return true;
    }

    public static synchronized boolean CtrlCompilationDelete(long ctx, String job) {
        Compilation c = compilation(ctx, job);
        if (c == null) return false;
        store(ctx).compilations.remove(job);
        return true;
    }

    /** A job has a URL once done. */
    public static synchronized boolean CtrlCompilationGet(long ctx, String handle, FrontendRecorderCtrlCompilationGetCb cb) {
        Producer p = producer(ctx, handle);
        if (p == null) return false;
        for (Compilation c : store(ctx).compilations.values()) {
            if (c.producer != p) continue;
            update(c);
            String url = c.state == STATE_DONE ? BASE + p.handle + "/compilation/" + c.job + ".mp4" : null;
            cb.onCtrlCompilationGet(c.job, c.name, c.utcOffset, c.mode, c.state, url, c.dateCreated, c.dateStart, c.dateEnd);
        }
        return true;
    }

    public static synchronized boolean CtrlContractCreate(long ctx, FrontendRecorderCtrlContractCreateCb cb) {
        Store s = store(ctx);
        if (s == null) return false;
        String number = String.format("RC%06d", _nextContract++);
        s.contracts.put(number, new Contract(number, now()));
        cb.onCtrlContractCreate(number);
        return true;
    }

    public static synchronized boolean CtrlContractAssign(long ctx, String number, String handle) {
        Contract c = contract(ctx, number);
        if (c == null) return false;
        Producer p = producer(ctx, handle);
        if (p == null) return false;
        c.assigned = p;
        return true;
    }

    /**
     * Stores the charge token. Charging is billing, which this stand-in never collects: the
     * contract stays unpaid, so it is never renewed and never valid (both dates stay 0).
     */
    public static synchronized boolean CtrlContractUpdate(long ctx, String number, String tokenCharge) {
        Contract c = contract(ctx, number);
        if (c == null) return false;
        c.tokenCharge = tokenCharge;
        return true;
    }

    public static synchronized boolean CtrlContractDelete(long ctx, String number) {
        Contract c = contract(ctx, number);
        if (c == null) return false;
        store(ctx).contracts.remove(number);
        return true;
    }

    /** A null number reports every contract of the account. */
    public static synchronized boolean CtrlContractGet(long ctx, String number, FrontendRecorderCtrlContractGetCb cb) {
        Store s = store(ctx);
        if (s == null) return false;
        if (number != null && contract(ctx, number) == null) return false;
        for (Contract c : s.contracts.values()) {
            if (number != null && !number.equals(c.number)) continue;
            String assigned = c.assigned == null ? null : c.assigned.handle;
            cb.onCtrlContractGet(c.number, c.tokenCharge, CONTRACT_TYPE, CONTRACT_TERM_DAYS, c.dateCreated, 0L, 0L, assigned);
        }
        return true;
    }

    /**
     * Answers the playlist itself: a plain #EXTM3U text listing the stream segments that overlap the
     * span. With byteRanges each segment is a byte range of the producer's one stream file, where a
     * second of footage takes BYTES_PER_SECOND; without, it is the stream file with query arguments.
     */
    public static synchronized boolean CtrlLookupHlsPlaylist(long ctx, String handle, long dateStart, long dateEnd, boolean byteRanges, FrontendRecorderCtrlLookupHlsPlaylistCb cb) {
        Producer p = producer(ctx, handle);
        if (p == null) return false;
        StringBuilder segments = new StringBuilder();
        long offset = 0;
        long target = 0;
        for (Record r : p.history) {
            if (!r.kind.equals("stream")) continue;
            long length = (r.dateEnd - r.dateStart) * BYTES_PER_SECOND;
            if (r.dateEnd >= dateStart && r.dateStart <= dateEnd) {
                target = Math.max(target, r.dateEnd - r.dateStart);
                segments.append("#EXTINF:").append(r.dateEnd - r.dateStart).append(",\n");
                if (byteRanges) segments.append("#EXT-X-BYTERANGE:").append(length).append('@').append(offset).append('\n');
                segments.append(BASE).append(p.handle).append("/stream.ts");
                if (!byteRanges) segments.append("?from=").append(r.dateStart).append("&to=").append(r.dateEnd);
                segments.append('\n');
            }
            offset += length;
        }
        if (segments.length() == 0) return Cloud.fail(ctx, "MC-REC-005: No footage in the span");
        cb.onCtrlLookupHlsPlaylist("#EXTM3U\n#EXT-X-VERSION:" + (byteRanges ? 4 : 3) + "\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:" + target + "\n" + segments + "#EXT-X-ENDLIST\n");
        return true;
    }

    /**
     * Stands in for a camera: the producer with this handle and password records a "stream" segment
     * from dateStart to dateEnd, a "snapshot" at dateStart, or an "event" of eventType at dateStart.
     * Only the tests call it. Returns false for a wrong handle, password or kind.
     */
    public static synchronized boolean CameraRecord(String handle, String password, String kind, int eventType, long dateStart, long dateEnd) {
        if (!kind.equals("stream") && !kind.equals("snapshot") && !kind.equals("event")) return false;
        for (Store s : _stores.values()) {
            Producer p = s.producers.get(handle);
            if (p == null || !p.password.equals(password)) continue;
            long end = kind.equals("stream") ? dateEnd : dateStart;
            p.history.add(new Record(kind, eventType, dateStart, end));
            p.history.sort((a, b) -> Long.compare(a.dateStart, b.dateStart));
            p.dateLastTransmission = Math.max(p.dateLastTransmission, end);
            return true;
        }
        return false;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String streamUrl(Producer p, Record r) {
        return BASE + p.handle + "/stream/" + r.dateStart + "-" + r.dateEnd + ".ts";
    }

    /** A pending job is done once the producer's streams reach its end date. */
    private static void update(Compilation c) {
        if (c.state != STATE_PENDING) return;
        for (Record r : c.producer.history) {
            if (r.kind.equals("stream") && r.dateEnd >= c.dateEnd) c.state = STATE_DONE;
        }
    }

    /** The logged-in account's store, or null with the error set. */
    private static Store store(long ctx) {
        Cloud.Account a = Cloud.account(ctx);
        if (a == null) return null;
        return _stores.computeIfAbsent(a, k -> new Store());
    }

    private static Producer producer(long ctx, String handle) {
        Store s = store(ctx);
        if (s == null) return null;
        Producer p = s.producers.get(handle);
        if (p == null) Cloud.fail(ctx, "MC-REC-001: Unknown producer");
        return p;
    }

    private static Compilation compilation(long ctx, String job) {
        Store s = store(ctx);
        if (s == null) return null;
        Compilation c = s.compilations.get(job);
        if (c == null) Cloud.fail(ctx, "MC-REC-002: Unknown compilation job");
        return c;
    }

    private static Contract contract(long ctx, String number) {
        Store s = store(ctx);
        if (s == null) return null;
        Contract c = s.contracts.get(number);
        if (c == null) Cloud.fail(ctx, "MC-REC-004: Unknown contract");
        return c;
    }
}
