/*
 * Exercises PowerPlugAccessor on its own per-test account: devices and the sockets they create,
 * socket naming, switching, settings and schedules, groups with their settings, schedules and
 * assignments, the model and time-zone lists, and the error codes for unknown handles and bad
 * logins. account() registers a user directly through Cloud and returns an accessor holding its
 * credentials. setUp stores that accessor in acc, which one test replaces to act as a second user.
 * Each request passes c.handler and c::done. The helpers block on the shared Completion, and ok()
 * asserts an empty error slot before list() or create() read results.
 */
package com.zentaro.megracloud;

import com.zentaro.megracloud.jni.Cloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PowerPlugAccessorTest {
    /**
     * Counts accounts across tests so each user name is distinct;
     * noLoginFailsUntilCredentialsAreRight relies on it still naming the account setUp just made.
     */
    private static int _users;
    private final Completion c = new Completion();
    private PowerPlugAccessor acc;

    @Before
    public void setUp() {
        acc = account();
    }

    private PowerPlugAccessor account() {
        String user = "pp" + ++_users;
        // Registers through Cloud directly, without a Completion round trip, before the accessor
        // is built.
        Cloud.register(Cloud.init(true), "brand", user, "pw", user + "@example.org", "en", false);
        PowerPlugAccessor a = new PowerPlugAccessor(true);
        a.setCredentials(user, "pw");
        return a;
    }

    private Object[] ok() {
        // Fails the test on any error and hands back the whole result array for the caller to pick
        // slots from.
        Object[] r = c.await();
        assertNull(r[0]);
        return r;
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> list() {
        // The element type of this unchecked cast of the second slot is chosen by the caller, as
        // in this.<PowerPlugGroupItem>list().
        return (ArrayList<T>) ok()[1];
    }

    private void fails(String code) {
        String e = (String) c.awaitFirst();
        assertTrue(e, e.startsWith(code));
    }

    /** handle, secret key, socket sub-addresses */
    private String[] create(String model) {
        // Every device gets the same name and MAC, and its sockets are named after it: plain Desk
        // on a single-socket model, and Desk 3 for the third socket of a strip.
        acc.deviceCreate("Desk", "00:11:22:33:44:55", model, c.handler, c::done);
        Object[] r = ok();
        // The sub-addresses come as one ';'-joined string, which callers split.
        return new String[] { (String) r[1], (String) r[2], (String) r[3] };
    }

    private ArrayList<PowerPlugSocketItem> sockets(String subAddress, String name) {
        // A null sub-address or name leaves that filter off; when both are given, both must match.
        acc.socketGet(subAddress, name, c.handler, c::done);
        return list();
    }

    private String group(String name) {
        acc.groupCreate(name, c.handler, c::done);
        return (String) ok()[1];
    }

    private ArrayList<String> groupSockets(String group) {
        acc.groupAssignmentGet(group, c.handler, c::done);
        return list();
    }

    @Test
    public void loginAndLogout() {
        acc.login(c.handler, c::done);
        ok();
        acc.logout(c.handler, c::done);
        ok();
        // the next request logs in again on its own
        acc.deviceGet(null, c.handler, c::done);
        // A new account starts with no devices.
        assertEquals(0, list().size());
    }

    @Test
    public void devices() {
        String[] d = create("STRIP-3");
        String[] plug = create("PLUG-1");
        // Two devices with the same MAC still get distinct handles and keys.
        assertNotEquals(d[0], plug[0]);
        assertNotEquals(d[1], plug[1]);
        assertEquals(3, d[2].split(";").length);
        // Latitude and longitude are sent as integers and read back unchanged.
        acc.deviceUpdate(d[0], 52520000, 13405000, c.handler, c::done);
        ok();
        acc.deviceGet(d[0], c.handler, c::done);
        ArrayList<PowerPlugDeviceItem> devices = list();
        assertEquals(1, devices.size());
        PowerPlugDeviceItem item = devices.get(0);
        assertEquals(Arrays.asList(d[0], "00:11:22:33:44:55", 52520000, 13405000, "STRIP-3"),
                Arrays.asList(item.getHandle(), item.getMac(), item.getLatitude(), item.getLongitude(), item.getIdentifierModel()));
        acc.deviceDelete(d[0], c.handler, c::done);
        ok();
        acc.deviceGet(null, c.handler, c::done);
        devices = list();
        assertEquals(1, devices.size());
        assertEquals(plug[0], devices.get(0).getHandle());
        // Deleting the strip removed its three sockets too, leaving only the plug's single socket,
        // named plainly Desk.
        ArrayList<PowerPlugSocketItem> left = sockets(null, null);
        assertEquals(1, left.size());
        assertEquals(plug[2], left.get(0).getSubAddress());
        assertEquals("Desk", left.get(0).getName());
    }

    @Test
    public void socketsNamedFilteredAndSwitched() {
        String[] d = create("STRIP-3");
        String[] s = d[2].split(";");
        ArrayList<PowerPlugSocketItem> all = sockets(null, null);
        assertEquals(3, all.size());
        // A strip's sockets are listed in order, and each points back to the device handle.
        assertEquals("Desk 3", all.get(2).getName());
        assertEquals(d[0], all.get(2).getDeviceHandle());
        acc.socketUpdate(s[1], "Lamp", c.handler, c::done);
        ok();
        assertEquals(s[1], sockets(null, "Lamp").get(0).getSubAddress());
        assertEquals("Desk 3", sockets(s[2], null).get(0).getName());
        // A sub-address paired with a name that doesn't match returns nothing, so both filters
        // apply together.
        assertEquals(0, sockets(s[2], "Lamp").size());
        acc.socketControl(s[1], true, c.handler, c::done);
        ok();
        PowerPlugSocketItem on = sockets(s[1], null).get(0);
        // Switching on sets both requested and reported power and gives a positive consumption,
        // while sibling sockets stay off.
        assertTrue(on.getRequestedPower() && on.getStatusPower());
        assertTrue(on.getStatusConsumption() > 0);
        assertFalse(sockets(s[0], null).get(0).getStatusPower());
        acc.socketControl(s[1], false, c.handler, c::done);
        ok();
        PowerPlugSocketItem off = sockets(s[1], null).get(0);
        // Switching off clears both flags and drops consumption to 0.
        assertFalse(off.getRequestedPower() || off.getStatusPower());
        assertEquals(0, off.getStatusConsumption());
    }

    @Test
    public void socketSettingsAndSchedule() {
        String s = create("PLUG-1")[2];
        acc.socketSettingsSet(s, "Europe/Berlin", "pic1", c.handler, c::done);
        ok();
        // A null time zone keeps the zone already set while the picture is replaced, giving
        // Europe/Berlin with pic2.
        acc.socketSettingsSet(s, null, "pic2", c.handler, c::done);
        ok();
        acc.socketSettingsGet(s, c.handler, c::done);
        assertArrayEquals(new Object[] { null, "Europe/Berlin", "pic2" }, c.await());
        ArrayList<PowerPlugSocketScheduleItem> in = new ArrayList<>();
        // Schedule entries take name, days, time, action, type and a from/to date pair, in the
        // order the getters read them back.
        in.add(new PowerPlugSocketScheduleItem("morning", 31, 420, 1, 0, 1000L, 2000L));
        in.add(new PowerPlugSocketScheduleItem("night", 127, 1380, 0, 1, 0L, 0L));
        acc.socketScheduleSet(s, in, c.handler, c::done);
        ok();
        acc.socketScheduleGet(s, c.handler, c::done);
        // Entries come back in the order they were set.
        ArrayList<PowerPlugSocketScheduleItem> out = list();
        assertEquals(2, out.size());
        PowerPlugSocketScheduleItem m = out.get(0);
        assertEquals(Arrays.asList("morning", 31, 420, 1, 0, 1000L, 2000L),
                Arrays.asList(m.getName(), m.getDays(), m.getTime(), m.getAction(), m.getType(), m.getDateFrom(), m.getDateTo()));
        assertEquals("night", out.get(1).getName());
        // Setting an empty list clears the schedule.
        acc.socketScheduleSet(s, new ArrayList<>(), c.handler, c::done);
        ok();
        acc.socketScheduleGet(s, c.handler, c::done);
        assertEquals(0, list().size());
    }

    @Test
    public void groups() {
        String a = group("Kitchen");
        String b = group("Hall");
        // Renaming Hall to Garden lets the name filter find b; a group exposes its handle through
        // getSubAddress.
        acc.groupUpdate(b, "Garden", c.handler, c::done);
        ok();
        acc.groupGet(null, "Garden", c.handler, c::done);
        ArrayList<PowerPlugGroupItem> found = list();
        assertEquals(1, found.size());
        assertEquals(b, found.get(0).getSubAddress());
        acc.groupGet(a, null, c.handler, c::done);
        assertEquals("Kitchen", this.<PowerPlugGroupItem>list().get(0).getName());
        // Deleting one group leaves the other listed.
        acc.groupDelete(a, c.handler, c::done);
        ok();
        acc.groupGet(null, null, c.handler, c::done);
        found = list();
        assertEquals(1, found.size());
        assertEquals(b, found.get(0).getSubAddress());
    }

    @Test
    public void groupSettingsAndSchedule() {
        String g = group("Kitchen");
        acc.groupSettingsSet(g, "Asia/Tokyo", "pic", c.handler, c::done);
        ok();
        acc.groupSettingsGet(g, c.handler, c::done);
        // Group settings round-trip the same way as socket settings.
        assertArrayEquals(new Object[] { null, "Asia/Tokyo", "pic" }, c.await());
        ArrayList<PowerPlugGroupScheduleItem> in = new ArrayList<>();
        in.add(new PowerPlugGroupScheduleItem("dusk", 96, 1200, 1, 2, 5L, 6L));
        acc.groupScheduleSet(g, in, c.handler, c::done);
        ok();
        acc.groupScheduleGet(g, c.handler, c::done);
        PowerPlugGroupScheduleItem m = this.<PowerPlugGroupScheduleItem>list().get(0);
        assertEquals(Arrays.asList("dusk", 96, 1200, 1, 2, 5L, 6L),
                Arrays.asList(m.getName(), m.getDays(), m.getTime(), m.getAction(), m.getType(), m.getDateFrom(), m.getDateTo()));
    }

    @Test
    public void assignmentSeenFromBothSides() {
        String[] s = create("STRIP-3")[2].split(";");
        String g = group("Kitchen");
        String h = group("Hall");
        // Trace: the group side first sets Kitchen to s0 and s1. The socket side then adds s2 to
        // Kitchen and Hall, and finally replaces s0's groups with Hall alone, dropping s0 from
        // Kitchen. New members go to the end, giving Kitchen s1, s2 and Hall s2, s0.
        acc.groupAssignmentSet(g, new ArrayList<>(Arrays.asList(s[0], s[1])), c.handler, c::done);
        ok();
        acc.socketAssignmentSet(s[2], new ArrayList<>(Arrays.asList(g, h)), c.handler, c::done);
        ok();
        acc.socketAssignmentSet(s[0], new ArrayList<>(Arrays.asList(h)), c.handler, c::done);
        ok();
        assertEquals(Arrays.asList(s[1], s[2]), groupSockets(g));
        assertEquals(Arrays.asList(s[2], s[0]), groupSockets(h));
        // Seen from the socket, s2 lists both groups in the order they were assigned.
        acc.socketAssignmentGet(s[2], c.handler, c::done);
        assertEquals(Arrays.asList(g, h), list());
    }

    @Test
    public void groupControlSwitchesItsSocketsAndCounts() {
        String[] d = create("STRIP-3");
        String[] s = d[2].split(";");
        String g = group("All");
        // All three sockets join the group, and only the third is switched on.
        acc.groupAssignmentSet(g, new ArrayList<>(Arrays.asList(s)), c.handler, c::done);
        ok();
        acc.socketControl(s[2], true, c.handler, c::done);
        ok();
        int one = sockets(s[2], null).get(0).getStatusConsumption();
        acc.groupGet(g, null, c.handler, c::done);
        PowerPlugGroupItem item = this.<PowerPlugGroupItem>list().get(0);
        // Requested and reported power both read one on and two off, and the group's consumption
        // equals that single socket's.
        assertEquals(Arrays.asList(1, 2, 1, 2, one), Arrays.asList(item.getRequestedPowerOn(), item.getRequestedPowerOff(),
                item.getStatusPowerOn(), item.getStatusPowerOff(), item.getStatusConsumption()));
        // Group control switches every member socket.
        acc.groupControl(g, true, c.handler, c::done);
        ok();
        for (PowerPlugSocketItem socket : sockets(null, null)) assertTrue(socket.getStatusPower());
        // Deleting the device empties the group, so every count and the consumption fall to zero
        // while the group itself stays listed.
        acc.deviceDelete(d[0], c.handler, c::done);
        ok();
        acc.groupGet(g, null, c.handler, c::done);
        item = this.<PowerPlugGroupItem>list().get(0);
        assertEquals(0, item.getStatusPowerOn() + item.getStatusPowerOff() + item.getStatusConsumption());
    }

    @Test
    public void modelsAndTimeZones() {
        acc.auxModelGet(c.handler, c::done);
        ArrayList<PowerPlugAuxModelItem> models = list();
        assertFalse(models.isEmpty());
        // every listed model can be created, with as many sockets as it says
        for (PowerPlugAuxModelItem m : models) assertEquals(m.getSocketCount(), create(m.getIdentifier())[2].split(";").length);
        acc.auxTimeZoneGet(c.handler, c::done);
        ArrayList<PowerPlugAuxTimeZoneItem> zones = list();
        // The last listed zone must be accepted.
        String last = zones.get(zones.size() - 1).getName();
        String s = create("PLUG-1")[2];
        acc.socketSettingsSet(s, last, "", c.handler, c::done);
        ok();
        // A zone name not in the list fails with MC-PPL-005.
        acc.socketSettingsSet(s, "Mars/Olympus", "", c.handler, c::done);
        fails("MC-PPL-005");
    }

    @Test
    public void unknownHandlesFailAndChangeNothing() {
        String s = create("PLUG-1")[2];
        String g = group("G");
        // An unknown model fails with MC-PPL-002, an unknown device with MC-PPL-001, a socket with
        // MC-PPL-003 and a group with MC-PPL-004.
        acc.deviceCreate("X", "mac", "NO-SUCH", c.handler, c::done);
        fails("MC-PPL-002");
        acc.deviceUpdate("nope", 1, 2, c.handler, c::done);
        fails("MC-PPL-001");
        acc.socketControl("nope", true, c.handler, c::done);
        fails("MC-PPL-003");
        acc.groupSettingsGet("nope", c.handler, c::done);
        fails("MC-PPL-004");
        acc.groupAssignmentSet(g, new ArrayList<>(Arrays.asList(s)), c.handler, c::done);
        ok();
        // A failed assignment from either side leaves the group holding s alone.
        acc.socketAssignmentSet(s, new ArrayList<>(Arrays.asList("nope")), c.handler, c::done);
        fails("MC-PPL-004");
        acc.groupAssignmentSet(g, new ArrayList<>(Arrays.asList("nope")), c.handler, c::done);
        fails("MC-PPL-003");
        assertEquals(Arrays.asList(s), groupSockets(g));
        // another account sees none of it
        acc = account();
        acc.socketGet(null, null, c.handler, c::done);
        assertEquals(0, list().size());
        // The other account's attempt on s fails with the same code as a socket that doesn't
        // exist.
        acc.socketUpdate(s, "mine", c.handler, c::done);
        fails("MC-PPL-003");
    }

    @Test
    public void noLoginFailsUntilCredentialsAreRight() {
        // A fresh accessor with no credentials fails its first request with MC-MAS-002.
        PowerPlugAccessor a = new PowerPlugAccessor(true);
        a.deviceGet(null, c.handler, c::done);
        fails("MC-MAS-002");
        // "pp" + _users names the account setUp created for this test.
        a.setCredentials("pp" + _users, "wrong");
        a.login(c.handler, c::done);
        fails("MC-MAS-002");
        a.setCredentials("pp" + _users, "pw");
        // With the right password, a plain request succeeds without calling login first.
        a.deviceGet(null, c.handler, c::done);
        assertNotNull(list());
    }
}
