package com.zentaro.megracloud.jni;

// Stand-in for the native GPS tracker frontend, the cloud's tracker service and the tracker devices (in memory).

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stands in for the native GPS tracker frontend and the cloud service behind it. Contexts and
 * logins are Cloud's; the trackers of each account are kept here. The tracker devices are a plain
 * stand-in too: DeviceReport is how a device sends a position, and a tracker's status, last
 * contact and history are made from the reports of its IMEI. Positions are in millionths of a
 * degree, times in seconds since 1970.
 */
public final class FrontendGpsTracker {

    public static final int CONTACT_SOS = 1;
    public static final int CONTACT_FAMILY = 2;
    public static final int CONTACT_WHITELIST = 3;

    // {identifier, description} and the limits: geofences, SOS, family and whitelist contacts.
    private static final String[][] MODELS = {
        {"CCX.300", "CCX 300"},
        {"CCX.100", "CCX 100"},
    };
    private static final int[][] MODEL_LIMITS = {
        {5, 3, 2, 10},
        {2, 1, 0, 0},
    };

    // {identifier, description, country, hostname, username, password}
    private static final String[][] APNS = {
        {"ALL.DEF", "Automatic", "Auto", "", "", ""},
        {"DE.TELEKOM", "Telekom", "Germany", "internet.telekom", "", ""},
        {"DE.VODAFONE", "Vodafone", "Germany", "web.vodafone.de", "", ""},
        {"DE.O2", "O2", "Germany", "internet", "", ""},
        {"AT.A1", "A1", "Austria", "A1.net", "ppp@A1plus.at", "ppp"},
        {"AT.DREI", "Drei", "Austria", "drei.at", "", ""},
        {"CH.SWISSCOM", "Swisscom", "Switzerland", "gprs.swisscom.ch", "", ""},
        {"CH.SUNRISE", "Sunrise", "Switzerland", "internet", "", ""},
        {"GB.EE", "EE", "United Kingdom", "everywhere", "eesecure", "secure"},
        {"GB.O2", "O2", "United Kingdom", "mobile.o2.co.uk", "o2web", "password"},
    };

    private static final String FIRMWARE = "1.0";
    private static final int CALL_MODE_RINGTONE = 1;
    private static final int CALL_MODE_BOTH = 3;
    private static final int OPERATION_MODE_INTERVAL = 1;
    private static final int OPERATION_MODE_SHOCK = 2;

    /** A position a device reported, with its alarm type and levels. */
    private static final class Report {
        final int alarmType;
        final int latitude;
        final int longitude;
        final String address;
        final long dateRecorded;
        final int batteryLevel;
        final int gpsLevel;
        final int gsmLevel;

        Report(int alarmType, int latitude, int longitude, String address, long dateRecorded, int batteryLevel, int gpsLevel, int gsmLevel) {
            this.alarmType = alarmType;
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
            this.dateRecorded = dateRecorded;
            this.batteryLevel = batteryLevel;
            this.gpsLevel = gpsLevel;
            this.gsmLevel = gsmLevel;
        }
    }

    private static final class GeoFence {
        final int type;
        final String name;
        final int latitude;
        final int longitude;
        final int radius;
        final boolean smsAlarm;

        GeoFence(int type, String name, int latitude, int longitude, int radius, boolean smsAlarm) {
            this.type = type;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.smsAlarm = smsAlarm;
        }
    }

    private static final class Contact {
        final int type;
        final String name;
        final String phone;

        Contact(int type, String name, String phone) {
            this.type = type;
            this.name = name;
            this.phone = phone;
        }
    }

    private static final class Tracker {
        final String handle;
        final String imei;
        final int model;
        final String identifierApn;
        final long dateCreated;
        String name;
        String phone;
        int callMode = CALL_MODE_RINGTONE;
        int operationMode = OPERATION_MODE_INTERVAL;
        int profileColor = 0;
        String profilePicture = "";
        ArrayList<GeoFence> geoFences = new ArrayList<>();
        ArrayList<Contact> contacts = new ArrayList<>();

        Tracker(String handle, String name, String imei, String phone, int model, String identifierApn, long dateCreated) {
            this.handle = handle;
            this.name = name;
            this.imei = imei;
            this.phone = phone;
            this.model = model;
            this.identifierApn = identifierApn;
            this.dateCreated = dateCreated;
        }
    }

    private static final Map<Cloud.Account, ArrayList<Tracker>> _trackers = new IdentityHashMap<>();
    // Per IMEI, what the device reported: its history in time order, and its latest report (kept
    // when the history is deleted). A device may report before its tracker is created.
    private static final Map<String, ArrayList<Report>> _history = new HashMap<>();
    private static final Map<String, Report> _latest = new HashMap<>();
    // The lists being sent through CtrlGeoFenceSetOne / CtrlContactSetOne, by their cbCtx.
    private static final Map<Long, ArrayList<GeoFence>> _geoFenceUploads = new HashMap<>();
    private static final Map<Long, ArrayList<Contact>> _contactUploads = new HashMap<>();
    private static long _nextHandle = 1;

    private FrontendGpsTracker() {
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

    /**
     * Stands in for a tracker device reporting: the device with this IMEI sends its position with
     * alarm type, address and time, and its battery, GPS and GSM levels (0..4).
     */
    public static synchronized void DeviceReport(String imei, int alarmType, int latitude, int longitude, String address, long dateRecorded, int batteryLevel, int gpsLevel, int gsmLevel) {
        Report report = new Report(alarmType, latitude, longitude, address, dateRecorded, batteryLevel, gpsLevel, gsmLevel);
        ArrayList<Report> history = _history.computeIfAbsent(imei, i -> new ArrayList<>());
        int at = history.size();
        while (at > 0 && history.get(at - 1).dateRecorded > dateRecorded) at--;
        history.add(at, report);
        Report latest = _latest.get(imei);
        if (latest == null || latest.dateRecorded <= dateRecorded) _latest.put(imei, report);
    }

    public static synchronized boolean CtrlDeviceCreate(long ctx, String name, String imei, String phone, String identifierModel, String identifierApn, FrontendGpsTrackerCtrlDeviceCreateCb cb) {
        ArrayList<Tracker> trackers = trackers(ctx);
        if (trackers == null) return false;
        int model = model(identifierModel);
        if (model < 0) return Cloud.fail(ctx, "MC-GPT-002: Unknown model");
        if (apn(identifierApn) == null) return Cloud.fail(ctx, "MC-GPT-003: Unknown APN");
        for (ArrayList<Tracker> list : _trackers.values()) {
            for (Tracker t : list) {
                if (t.imei.equals(imei)) return Cloud.fail(ctx, "MC-MAS-013: A tracker with this IMEI is already registered");
            }
        }
        Tracker tracker = new Tracker("GPST." + _nextHandle++, name, imei, phone, model, identifierApn, System.currentTimeMillis() / 1000);
        trackers.add(tracker);
        cb.onCtrlDeviceCreate(tracker.handle);
        return true;
    }

    public static synchronized boolean CtrlDeviceUpdate(long ctx, String handle, String name, String phone) {
        Tracker tracker = tracker(ctx, handle);
        if (tracker == null) return false;
        tracker.name = name;
        tracker.phone = phone;
        return true;
    }

    /** The tracker's IMEI is free again, and what its device reported is gone. */
    public static synchronized boolean CtrlDeviceDelete(long ctx, String handle) {
        Tracker tracker = tracker(ctx, handle);
        if (tracker == null) return false;
        _trackers.get(Cloud.account(ctx)).remove(tracker);
        _history.remove(tracker.imei);
        _latest.remove(tracker.imei);
        return true;
    }

    /** A null filter matches every tracker. A tracker that never reported has zeros, "" and last contact 0. */
    public static synchronized boolean CtrlDeviceGet(long ctx, String filterByHandle, String filterByName, FrontendGpsTrackerCtrlDeviceGetCb cb) {
        ArrayList<Tracker> trackers = trackers(ctx);
        if (trackers == null) return false;
        for (Tracker t : trackers) {
            if ((filterByHandle == null || filterByHandle.equals(t.handle)) && (filterByName == null || filterByName.equals(t.name))) {
                Report r = _latest.get(t.imei);
                if (r == null) r = new Report(0, 0, 0, "", 0, 0, 0, 0);
                cb.onCtrlDeviceGet(t.handle, t.name, t.imei, t.phone, FIRMWARE, r.latitude, r.longitude, r.address, r.batteryLevel, r.gpsLevel, r.gsmLevel, t.dateCreated, r.dateRecorded, MODELS[t.model][0], t.identifierApn);
            }
        }
        return true;
    }

    /** Null (or type 0) and null dates match all; both dates are inclusive. Oldest first. */
    public static synchronized boolean CtrlHistoryGet(long ctx, String handle, Integer filterByType, Long filterByDateRecordedFrom, Long filterByDateRecordedTo, FrontendGpsTrackerCtrlHistoryGetCb cb) {
        Tracker tracker = tracker(ctx, handle);
        if (tracker == null) return false;
        for (Report r : history(tracker)) {
            if ((filterByType == null || filterByType == 0 || filterByType == r.alarmType)
                    && (filterByDateRecordedFrom == null || r.dateRecorded >= filterByDateRecordedFrom)
                    && (filterByDateRecordedTo == null || r.dateRecorded <= filterByDateRecordedTo)) {
                cb.onCtrlHistoryGet(r.alarmType, r.latitude, r.longitude, r.address, r.dateRecorded);
            }
        }
        return true;
    }

    /** The first and last time of the history, both 0 when it is empty. */
    public static synchronized boolean CtrlHistoryRange(long ctx, String handle, FrontendGpsTrackerCtrlHistoryRangeCb cb) {
        Tracker tracker = tracker(ctx, handle);
        if (tracker == null) return false;
        ArrayList<Report> history = history(tracker);
        if (history.isEmpty()) cb.onCtrlHistoryRange(0, 0);
        else cb.onCtrlHistoryRange(history.get(0).dateRecorded, history.get(history.size() - 1).dateRecorded);
        return true;
    }

    /** Removes the reports from dateRecordedFrom to dateRecordedTo, both inclusive. */
    public static synchronized boolean CtrlHistoryDelete(long ctx, String handle, long dateRecordedFrom, long dateRecordedTo) {
        Tracker tracker = tracker(ctx, handle);
        if (tracker == null) return false;
        history(tracker).removeIf(r -> r.dateRecorded >= dateRecordedFrom && r.dateRecorded <= dateRecordedTo);
        return true;
    }

    /** A call or operation mode of 0 keeps the current one (AddActivity sends 0 to set only colour and picture). */
    public static synchronized boolean CtrlSettingsSet(long ctx, String handle, int callMode, int operationMode, int profileColor, String profilePicture) {
        Tracker tracker = tracker(ctx, handle);
        if (tracker == null) return false;
        if (callMode < 0 || callMode > CALL_MODE_BOTH) return Cloud.fail(ctx, "MC-GPT-004: Invalid call mode");
        if (operationMode < 0 || operationMode > OPERATION_MODE_SHOCK) return Cloud.fail(ctx, "MC-GPT-005: Invalid operation mode");
        if (callMode != 0) tracker.callMode = callMode;
        if (operationMode != 0) tracker.operationMode = operationMode;
        tracker.profileColor = profileColor;
        tracker.profilePicture = profilePicture;
        return true;
    }

    public static synchronized boolean CtrlSettingsGet(long ctx, String handle, FrontendGpsTrackerCtrlSettingsGetCb cb) {
        Tracker tracker = tracker(ctx, handle);
        if (tracker == null) return false;
        cb.onCtrlSettingsGet(tracker.callMode, tracker.operationMode, tracker.profileColor, tracker.profilePicture);
        return true;
    }

    /** The callback sends the whole new list through CtrlGeoFenceSetOne; it replaces the old one if the model allows as many. */
    public static synchronized boolean CtrlGeoFenceSet(long ctx, String handle, FrontendGpsTrackerCtrlGeoFenceSetCb cb) {
        Tracker tracker = tracker(ctx, handle);
        if (tracker == null) return false;
        long cbCtx = _nextHandle++;
        ArrayList<GeoFence> geoFences = new ArrayList<>();
        _geoFenceUploads.put(cbCtx, geoFences);
        try {
            cb.onCtrlGeoFenceSet(cbCtx);
        } finally {
            _geoFenceUploads.remove(cbCtx);
        }
        if (geoFences.size() > MODEL_LIMITS[tracker.model][0]) return Cloud.fail(ctx, "MC-MAS-017: More geofences than the tracker's model allows");
        tracker.geoFences = geoFences;
        return true;
    }

    public static synchronized void CtrlGeoFenceSetOne(long cbCtx, int type, String name, int latitude, int longitude, int radius, boolean smsAlarm) {
        ArrayList<GeoFence> geoFences = _geoFenceUploads.get(cbCtx);
        if (geoFences != null) geoFences.add(new GeoFence(type, name, latitude, longitude, radius, smsAlarm));
    }

    public static synchronized boolean CtrlGeoFenceGet(long ctx, String handle, FrontendGpsTrackerCtrlGeoFenceGetCb cb) {
        Tracker tracker = tracker(ctx, handle);
        if (tracker == null) return false;
        for (GeoFence g : tracker.geoFences) {
            cb.onCtrlGeoFenceGet(g.type, g.name, g.latitude, g.longitude, g.radius, g.smsAlarm);
        }
        return true;
    }

    /** As CtrlGeoFenceSet, with a limit per contact type (1 SOS, 2 family, 3 whitelist). */
    public static synchronized boolean CtrlContactSet(long ctx, String handle, FrontendGpsTrackerCtrlContactSetCb cb) {
        Tracker tracker = tracker(ctx, handle);
        if (tracker == null) return false;
        long cbCtx = _nextHandle++;
        ArrayList<Contact> contacts = new ArrayList<>();
        _contactUploads.put(cbCtx, contacts);
        try {
            cb.onCtrlContactSet(cbCtx);
        } finally {
            _contactUploads.remove(cbCtx);
        }
        int[] count = new int[CONTACT_WHITELIST + 1];
        for (Contact c : contacts) {
            if (c.type < CONTACT_SOS || c.type > CONTACT_WHITELIST) return Cloud.fail(ctx, "MC-GPT-006: Invalid contact type");
            if (++count[c.type] > MODEL_LIMITS[tracker.model][c.type]) return Cloud.fail(ctx, "MC-MAS-017: More contacts than the tracker's model allows");
        }
        tracker.contacts = contacts;
        return true;
    }

    public static synchronized void CtrlContactSetOne(long cbCtx, int type, String name, String phone) {
        ArrayList<Contact> contacts = _contactUploads.get(cbCtx);
        if (contacts != null) contacts.add(new Contact(type, name, phone));
    }

    public static synchronized boolean CtrlContactGet(long ctx, String handle, FrontendGpsTrackerCtrlContactGetCb cb) {
        Tracker tracker = tracker(ctx, handle);
        if (tracker == null) return false;
        for (Contact c : tracker.contacts) {
            cb.onCtrlContactGet(c.type, c.name, c.phone);
        }
        return true;
    }

    public static synchronized boolean CtrlAuxModelGet(long ctx, FrontendGpsTrackerCtrlAuxModelGetCb cb) {
        if (trackers(ctx) == null) return false;
        for (int i = 0; i < MODELS.length; i++) {
            int[] limits = MODEL_LIMITS[i];
            cb.onCtrlAuxModelGet(MODELS[i][0], MODELS[i][1], limits[0], limits[1], limits[2], limits[3]);
        }
        return true;
    }

    public static synchronized boolean CtrlAuxApnGet(long ctx, FrontendGpsTrackerCtrlAuxApnGetCb cb) {
        if (trackers(ctx) == null) return false;
        for (String[] a : APNS) {
            cb.onCtrlAuxApnGet(a[0], a[1], a[2], a[3], a[4], a[5]);
        }
        return true;
    }

    private static ArrayList<Tracker> trackers(long ctx) {
        Cloud.Account account = Cloud.account(ctx);
        return account == null ? null : _trackers.computeIfAbsent(account, a -> new ArrayList<>());
    }

    /** The logged-in account's tracker with this handle, or null with the error set. */
    private static Tracker tracker(long ctx, String handle) {
        ArrayList<Tracker> trackers = trackers(ctx);
        if (trackers == null) return null;
        for (Tracker t : trackers) {
            if (t.handle.equals(handle)) return t;
        }
        Cloud.fail(ctx, "MC-GPT-001: Unknown tracker");
        return null;
    }

    private static ArrayList<Report> history(Tracker tracker) {
        return _history.computeIfAbsent(tracker.imei, i -> new ArrayList<>());
    }

    private static int model(String identifier) {
        for (int i = 0; i < MODELS.length; i++) {
            if (MODELS[i][0].equals(identifier)) return i;
        }
        return -1;
    }

    private static String[] apn(String identifier) {
        for (String[] a : APNS) {
            if (a[0].equals(identifier)) return a;
        }
        return null;
    }
}
