/*
 * Keeps the whole power plug service in memory: static synchronized entry points share per-account
 * stores, found from a context through Cloud.account, and one counter that numbers device handles,
 * group sub-addresses and callback contexts alike, so handles skip numbers taken by callbacks.
 * Lookups of an unknown handle, socket or group go through Cloud.fail and make the call return
 * false. The Set calls for schedules and assignments take their list in two steps: the callback
 * gets a fresh cbCtx, the callee feeds each entry through the matching SetOne call, which appends
 * to a pending list kept under that cbCtx, and the list is taken back in a finally block before it
 * replaces the stored one.
 */
package com.zentaro.megracloud.jni;

// Stand-in for the native PowerPlug frontend, the power plug service behind it and the plugs
// themselves (the real ones are a native library, cloud servers and devices).

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.LongConsumer;

/**
 * Stands in for the native frontend of the power plug service and the service behind it. Each
 * account keeps its plug devices, their sockets and its socket groups. A plug does what it is told
 * at once: a socket's status follows the power requested for it, and a socket that is on draws its
 * model's load. Models and time zones come from small fixed catalogues. Handles, sub-addresses and
 * secret keys are derived from a counter, so they are unique and repeatable. Contexts, logins and
 * errors go through {@link Cloud}.
 */
public final class FrontendPowerPlug {

    private static final class Model {
        final String identifier;
        final String description;
        final int socketCount;
        final String firmware;
        /** Watts that one switched-on socket draws. */
        final int load;

        Model(String identifier, String description, int socketCount, String firmware, int load) {
            this.identifier = identifier;
            this.description = description;
            this.socketCount = socketCount;
            this.firmware = firmware;
            this.load = load;
        }
    }

    private static final Model[] MODELS = {
        new Model("PLUG-1", "Plug, 1 socket", 1, "1.4.2", 60),
        new Model("STRIP-3", "Power strip, 3 sockets", 3, "2.0.1", 40),
        new Model("STRIP-6", "Power strip, 6 sockets", 6, "2.0.1", 25),
    };

    private static final String[] TIME_ZONES = { "UTC", "Europe/Berlin", "Europe/London", "America/New_York", "Asia/Tokyo" };

    private static final class Entry {
        final String name;
        final int days, time, action, type;
        final long dateFrom, dateTo;

        Entry(String name, int days, int time, int action, int type, long dateFrom, long dateTo) {
            this.name = name;
            this.days = days;
            this.time = time;
            this.action = action;
            this.type = type;
            this.dateFrom = dateFrom;
            this.dateTo = dateTo;
        }
    }

    /** What sockets and groups share: settings and a schedule. */
    private static class Target {
        String name;
        String timeZone = "UTC";
        String profilePicture = "";
        ArrayList<Entry> schedule = new ArrayList<>();
    }

    private static final class Device {
        final String handle;
        final String mac;
        final Model model;
        int latitude;
        int longitude;
        final long dateCreated;
        long dateLastContact;

        Device(String handle, String mac, Model model, long now) {
            this.handle = handle;
            this.mac = mac;
            this.model = model;
            this.dateCreated = now;
            this.dateLastContact = now;
        }
    }

    private static final class Socket extends Target {
        final Device device;
        boolean requestedPower;
        boolean statusPower;

        Socket(Device device, String name) {
            this.device = device;
            this.name = name;
        }

        int consumption() {
            return statusPower ? device.model.load : 0;
        }
    }

    private static final class Group extends Target {
        final LinkedHashSet<String> sockets = new LinkedHashSet<>();
    }

    private static final class Store {
        final Map<String, Device> devices = new LinkedHashMap<>();
        final Map<String, Socket> sockets = new LinkedHashMap<>();
        final Map<String, Group> groups = new LinkedHashMap<>();
    }

    private static final Map<Cloud.Account, Store> _stores = new IdentityHashMap<>();
    /** Lists being filled through the Set/SetOne callbacks, by their cbCtx. */
    private static final Map<Long, ArrayList<Entry>> _pendingSchedules = new LinkedHashMap<>();
    private static final Map<Long, ArrayList<String>> _pendingAddresses = new LinkedHashMap<>();
    private static long _counter = 0;

    private FrontendPowerPlug() {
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

    // *** Devices

    /** subAddresses of the callback: the new sockets' sub-addresses, ";"-separated. */
    public static synchronized boolean CtrlDeviceCreate(long ctx, String name, String mac, String identifierModel, FrontendPowerPlugCtrlDeviceCreateCb cb) {
        Store s = store(ctx);
        if (s == null) return false;
        Model model = null;
        for (Model m : MODELS) {
            if (m.identifier.equals(identifierModel)) model = m;
        }
        if (model == null) return Cloud.fail(ctx, "MC-PPL-002: Unknown model " + identifierModel);
        long n = ++_counter;
        Device d = new Device(String.format("pp%06d", n), mac, model, now());
        s.devices.put(d.handle, d);
        StringBuilder subAddresses = new StringBuilder();
        for (int i = 1; i <= model.socketCount; i++) {
            String subAddress = d.handle + "-" + i;
            s.sockets.put(subAddress, new Socket(d, model.socketCount == 1 ? name : name + " " + i));
            subAddresses.append(i == 1 ? "" : ";").append(subAddress);
        }
        cb.onCtrlDeviceCreate(d.handle, String.format("key-%d-%08x", n, (d.handle + "/" + mac).hashCode()), subAddresses.toString());
        return true;
    }

    public static synchronized boolean CtrlDeviceUpdate(long ctx, String handle, int latitude, int longitude) {
        Device d = device(ctx, handle);
        if (d == null) return false;
        d.latitude = latitude;
        d.longitude = longitude;
        return true;
    }

    /** Its sockets go with it, out of their groups too. */
    public static synchronized boolean CtrlDeviceDelete(long ctx, String handle) {
        Device d = device(ctx, handle);
        if (d == null) return false;
        Store s = store(ctx);
        s.devices.remove(handle);
        s.sockets.values().removeIf(socket -> socket.device == d);
        for (Group g : s.groups.values()) g.sockets.retainAll(s.sockets.keySet());
        return true;
    }

    /** A null filter lists all devices. */
    public static synchronized boolean CtrlDeviceGet(long ctx, String filterByHandle, FrontendPowerPlugCtrlDeviceGetCb cb) {
        Store s = store(ctx);
        if (s == null) return false;
        for (Device d : s.devices.values()) {
            if (filterByHandle == null || filterByHandle.equals(d.handle))
                cb.onCtrlDeviceGet(d.handle, d.mac, d.model.firmware, d.latitude, d.longitude, d.dateCreated, d.dateLastContact, d.model.identifier);
        }
        return true;
    }

    // *** Sockets

    public static synchronized boolean CtrlSocketUpdate(long ctx, String subAddress, String name) {
        Socket socket = socket(ctx, subAddress);
        if (socket == null) return false;
        socket.name = name;
        return true;
    }

    /** Null filters match all sockets. */
    public static synchronized boolean CtrlSocketGet(long ctx, String filterBySubAddress, String filterByName, FrontendPowerPlugCtrlSocketGetCb cb) {
        Store s = store(ctx);
        if (s == null) return false;
        for (Map.Entry<String, Socket> e : s.sockets.entrySet()) {
            Socket socket = e.getValue();
            if (matches(e.getKey(), socket, filterBySubAddress, filterByName))
                cb.onCtrlSocketGet(socket.device.handle, e.getKey(), socket.name, socket.requestedPower, socket.statusPower, socket.consumption());
        }
        return true;
    }

    public static synchronized boolean CtrlSocketSettingsSet(long ctx, String subAddress, String timeZone, String profilePicture) {
        return settingsSet(ctx, socket(ctx, subAddress), timeZone, profilePicture);
    }

    public static synchronized boolean CtrlSocketSettingsGet(long ctx, String subAddress, FrontendPowerPlugCtrlSocketSettingsGetCb cb) {
        Socket socket = socket(ctx, subAddress);
        if (socket == null) return false;
        cb.onCtrlSocketSettingsGet(socket.timeZone, socket.profilePicture);
        return true;
    }

    /** Replaces the schedule with the entries given through CtrlSocketScheduleSetOne. */
    public static synchronized boolean CtrlSocketScheduleSet(long ctx, String subAddress, FrontendPowerPlugCtrlSocketScheduleSetCb cb) {
        return scheduleSet(socket(ctx, subAddress), cb::onCtrlSocketScheduleSet);
    }

    public static synchronized boolean CtrlSocketScheduleSetOne(long cbCtx, String name, int days, int time, int action, int type, long dateFrom, long dateTo) {
        return scheduleSetOne(cbCtx, name, days, time, action, type, dateFrom, dateTo);
    }

    public static synchronized boolean CtrlSocketScheduleGet(long ctx, String subAddress, FrontendPowerPlugCtrlSocketScheduleGetCb cb) {
        Socket socket = socket(ctx, subAddress);
        if (socket == null) return false;
        for (Entry e : socket.schedule) cb.onCtrlSocketScheduleGet(e.name, e.days, e.time, e.action, e.type, e.dateFrom, e.dateTo);
        return true;
    }

    /** Puts the socket in exactly the groups given through CtrlSocketAssignmentSetOne; an unknown group changes nothing. */
    public static synchronized boolean CtrlSocketAssignmentSet(long ctx, String subAddress, FrontendPowerPlugCtrlSocketAssignmentSetCb cb) {
        if (socket(ctx, subAddress) == null) return false;
        ArrayList<String> groups = addresses(cb::onCtrlSocketAssignmentSet);
        Store s = store(ctx);
        for (String g : groups) {
            if (!s.groups.containsKey(g)) return unknownGroup(ctx, g);
        }
        for (Map.Entry<String, Group> e : s.groups.entrySet()) {
            if (groups.contains(e.getKey())) e.getValue().sockets.add(subAddress);
            else e.getValue().sockets.remove(subAddress);
        }
        return true;
    }

    public static synchronized boolean CtrlSocketAssignmentSetOne(long cbCtx, String groupSubAddress) {
        return addressSetOne(cbCtx, groupSubAddress);
    }

    public static synchronized boolean CtrlSocketAssignmentGet(long ctx, String subAddress, FrontendPowerPlugCtrlSocketAssignmentGetCb cb) {
        if (socket(ctx, subAddress) == null) return false;
        for (Map.Entry<String, Group> e : store(ctx).groups.entrySet()) {
            if (e.getValue().sockets.contains(subAddress)) cb.onCtrlSocketAssignmentGet(e.getKey());
        }
        return true;
    }

    public static synchronized boolean CtrlSocketControl(long ctx, String subAddress, boolean requestedPower) {
        Socket socket = socket(ctx, subAddress);
        if (socket == null) return false;
        control(socket, requestedPower);
        return true;
    }

    // *** Groups

    public static synchronized boolean CtrlGroupCreate(long ctx, String name, FrontendPowerPlugCtrlGroupCreateCb cb) {
        Store s = store(ctx);
        if (s == null) return false;
        String subAddress = String.format("pg%06d", ++_counter);
        Group g = new Group();
        g.name = name;
        s.groups.put(subAddress, g);
        cb.onCtrlGroupCreate(subAddress);
        return true;
    }

    public static synchronized boolean CtrlGroupUpdate(long ctx, String subAddress, String name) {
        Group g = group(ctx, subAddress);
        if (g == null) return false;
        g.name = name;
        return true;
    }

    /** Its sockets stay; only the group goes. */
    public static synchronized boolean CtrlGroupDelete(long ctx, String subAddress) {
        if (group(ctx, subAddress) == null) return false;
        store(ctx).groups.remove(subAddress);
        return true;
    }

    /** Null filters match all groups. Counts and consumption are summed over the group's sockets. */
    public static synchronized boolean CtrlGroupGet(long ctx, String filterBySubAddress, String filterByName, FrontendPowerPlugCtrlGroupGetCb cb) {
        Store s = store(ctx);
        if (s == null) return false;
        for (Map.Entry<String, Group> e : s.groups.entrySet()) {
            Group g = e.getValue();
            if (!matches(e.getKey(), g, filterBySubAddress, filterByName)) continue;
            int requestedOn = 0, statusOn = 0, consumption = 0;
            for (String a : g.sockets) {
                Socket socket = s.sockets.get(a);
                if (socket.requestedPower) requestedOn++;
                if (socket.statusPower) statusOn++;
                consumption += socket.consumption();
            }
            int count = g.sockets.size();
            cb.onCtrlGroupGet(e.getKey(), g.name, requestedOn, count - requestedOn, statusOn, count - statusOn, consumption);
        }
        return true;
    }

    public static synchronized boolean CtrlGroupSettingsSet(long ctx, String subAddress, String timeZone, String profilePicture) {
        return settingsSet(ctx, group(ctx, subAddress), timeZone, profilePicture);
    }

    public static synchronized boolean CtrlGroupSettingsGet(long ctx, String subAddress, FrontendPowerPlugCtrlGroupSettingsGetCb cb) {
        Group g = group(ctx, subAddress);
        if (g == null) return false;
        cb.onCtrlGroupSettingsGet(g.timeZone, g.profilePicture);
        return true;
    }

    /** Replaces the schedule with the entries given through CtrlGroupScheduleSetOne. */
    public static synchronized boolean CtrlGroupScheduleSet(long ctx, String subAddress, FrontendPowerPlugCtrlGroupScheduleSetCb cb) {
        return scheduleSet(group(ctx, subAddress), cb::onCtrlGroupScheduleSet);
    }

    public static synchronized boolean CtrlGroupScheduleSetOne(long cbCtx, String name, int days, int time, int action, int type, long dateFrom, long dateTo) {
        return scheduleSetOne(cbCtx, name, days, time, action, type, dateFrom, dateTo);
    }

    public static synchronized boolean CtrlGroupScheduleGet(long ctx, String subAddress, FrontendPowerPlugCtrlGroupScheduleGetCb cb) {
        Group g = group(ctx, subAddress);
        if (g == null) return false;
        for (Entry e : g.schedule) cb.onCtrlGroupScheduleGet(e.name, e.days, e.time, e.action, e.type, e.dateFrom, e.dateTo);
        return true;
    }

    /** The group gets exactly the sockets given through CtrlGroupAssignmentSetOne; an unknown socket changes nothing. */
    public static synchronized boolean CtrlGroupAssignmentSet(long ctx, String subAddress, FrontendPowerPlugCtrlGroupAssignmentSetCb cb) {
        Group g = group(ctx, subAddress);
        if (g == null) return false;
        ArrayList<String> sockets = addresses(cb::onCtrlGroupAssignmentSet);
        for (String a : sockets) {
            if (!store(ctx).sockets.containsKey(a)) return unknownSocket(ctx, a);
        }
        g.sockets.clear();
        g.sockets.addAll(sockets);
        return true;
    }

    public static synchronized boolean CtrlGroupAssignmentSetOne(long cbCtx, String socketSubAddress) {
        return addressSetOne(cbCtx, socketSubAddress);
    }

    public static synchronized boolean CtrlGroupAssignmentGet(long ctx, String subAddress, FrontendPowerPlugCtrlGroupAssignmentGetCb cb) {
        Group g = group(ctx, subAddress);
        if (g == null) return false;
        for (String a : g.sockets) cb.onCtrlGroupAssignmentGet(a);
        return true;
    }

    /** Switches every socket of the group. */
    public static synchronized boolean CtrlGroupControl(long ctx, String subAddress, boolean requestedPower) {
        Group g = group(ctx, subAddress);
        if (g == null) return false;
        Store s = store(ctx);
        for (String a : g.sockets) control(s.sockets.get(a), requestedPower);
        return true;
    }

    // *** Catalogues

    public static synchronized boolean CtrlAuxModelGet(long ctx, FrontendPowerPlugCtrlAuxModelGetCb cb) {
        if (store(ctx) == null) return false;
        for (Model m : MODELS) cb.onCtrlAuxModelGet(m.identifier, m.description, m.socketCount);
        return true;
    }

    public static synchronized boolean CtrlAuxTimeZoneGet(long ctx, FrontendPowerPlugCtrlAuxTimeZoneGetCb cb) {
        if (store(ctx) == null) return false;
        for (String t : TIME_ZONES) cb.onCtrlAuxTimeZoneGet(t);
        return true;
    }

    // *** Helpers

    private static Store store(long ctx) {
        Cloud.Account a = Cloud.account(ctx);
        return a == null ? null : _stores.computeIfAbsent(a, k -> new Store());
    }

    private static Device device(long ctx, String handle) {
        Store s = store(ctx);
        if (s == null) return null;
        Device d = s.devices.get(handle);
        if (d == null) Cloud.fail(ctx, "MC-PPL-001: Unknown device " + handle);
        return d;
    }

    private static Socket socket(long ctx, String subAddress) {
        Store s = store(ctx);
        if (s == null) return null;
        Socket socket = s.sockets.get(subAddress);
        if (socket == null) unknownSocket(ctx, subAddress);
        return socket;
    }

    private static Group group(long ctx, String subAddress) {
        Store s = store(ctx);
        if (s == null) return null;
        Group g = s.groups.get(subAddress);
        if (g == null) unknownGroup(ctx, subAddress);
        return g;
    }

    private static boolean unknownSocket(long ctx, String subAddress) {
        return Cloud.fail(ctx, "MC-PPL-003: Unknown socket " + subAddress);
    }

    private static boolean unknownGroup(long ctx, String subAddress) {
        return Cloud.fail(ctx, "MC-PPL-004: Unknown group " + subAddress);
    }

    private static boolean matches(String subAddress, Target t, String filterBySubAddress, String filterByName) {
        return (filterBySubAddress == null || filterBySubAddress.equals(subAddress)) && (filterByName == null || filterByName.equals(t.name));
    }

    /** The plug switches at once and reports back, so its status follows and it has just been in contact. */
    private static void control(Socket socket, boolean requestedPower) {
        socket.requestedPower = requestedPower;
        socket.statusPower = requestedPower;
        socket.device.dateLastContact = now();
    }

    /** A null timeZone keeps the current one. */
    private static boolean settingsSet(long ctx, Target t, String timeZone, String profilePicture) {
        if (t == null) return false;
        if (timeZone != null && !Arrays.asList(TIME_ZONES).contains(timeZone))
            return Cloud.fail(ctx, "MC-PPL-005: Unknown time zone " + timeZone);
        if (timeZone != null) t.timeZone = timeZone;
        t.profilePicture = profilePicture;
        return true;
    }

    private static boolean scheduleSet(Target t, LongConsumer cb) {
        if (t == null) return false;
        long cbCtx = ++_counter;
        _pendingSchedules.put(cbCtx, new ArrayList<>());
        ArrayList<Entry> schedule;
        try {
            cb.accept(cbCtx);
        } finally {
            schedule = _pendingSchedules.remove(cbCtx);
        }
        t.schedule = schedule;
        return true;
    }

    private static boolean scheduleSetOne(long cbCtx, String name, int days, int time, int action, int type, long dateFrom, long dateTo) {
        ArrayList<Entry> list = _pendingSchedules.get(cbCtx);
        return list != null && list.add(new Entry(name, days, time, action, type, dateFrom, dateTo));
    }

    private static ArrayList<String> addresses(LongConsumer cb) {
        long cbCtx = ++_counter;
        _pendingAddresses.put(cbCtx, new ArrayList<>());
        ArrayList<String> addresses;
        try {
            cb.accept(cbCtx);
        } finally {
            addresses = _pendingAddresses.remove(cbCtx);
        }
        return addresses;
    }

    private static boolean addressSetOne(long cbCtx, String subAddress) {
        ArrayList<String> list = _pendingAddresses.get(cbCtx);
        return list != null && list.add(subAddress);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }
}
