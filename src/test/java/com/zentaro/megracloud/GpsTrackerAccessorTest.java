/*
 * Exercises GpsTrackerAccessor against a freshly registered account per test: creating, filtering,
 * updating and deleting trackers, their settings, contacts and geofences, the model and APN lists,
 * and the history built from device reports. setUp registers a new user through AccountAccessor
 * and hands its credentials to the tracker accessor. Each helper issues one call, passes c.handler
 * and blocks on the shared Completion before returning the result slot it needs. Reports are
 * injected with FrontendGpsTracker.DeviceReport and read back through the accessor. Errors arrive
 * as strings starting with an MC code.
 */
package com.zentaro.megracloud;

import com.zentaro.megracloud.jni.FrontendGpsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class GpsTrackerAccessorTest {
    /**
     * Shared across tests so each setUp gets a new user name and IMEI; for the first test the IMEI
     * is 35000000000 followed by 1001, fifteen digits.
     */
    private static int _count;
    private final Completion c = new Completion();
    private GpsTrackerAccessor gps;
    private String user;
    private String imei;

    @Before
    public void setUp() {
        user = "gps" + ++_count;
        imei = "35000000000" + (1000 + _count);
        AccountAccessor acc = new AccountAccessor(false);
        // Registration must succeed before the tracker accessor can use these credentials; a null
        // first slot means no error.
        acc.register("brand", user, "secret", user + "@example.com", "en", false, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        gps = new GpsTrackerAccessor(false);
        gps.setCredentials(user, "secret");
    }

    private String create(String name, String imei) {
        // Returns the new handle from the second result slot without looking at the error slot.
        gps.deviceCreate(name, imei, "+41790000000", "CCX.300", "ALL.DEF", c.handler, (e, h) -> c.done(e, h));
        return (String) c.await()[1];
    }

    private ArrayList<GpsTrackerDeviceItem> devices(String handle, String name) {
        // A null handle or name leaves that filter off, as the list-all count of two shows.
        gps.deviceGet(handle, name, c.handler, (e, l) -> c.done(e, l));
        return (ArrayList<GpsTrackerDeviceItem>) c.await()[1];
    }

    private ArrayList<GpsTrackerHistoryItem> history(String handle, Integer type, Long from, Long to) {
        gps.historyGet(handle, type, from, to, c.handler, (e, l) -> c.done(e, l));
        return (ArrayList<GpsTrackerHistoryItem>) c.await()[1];
    }

    private Object[] settings(String handle) {
        // The result order is error, then the four settings values in the order settingsSet takes
        // them.
        gps.settingsGet(handle, c.handler, (e, m, o, col, pic) -> c.done(e, m, o, col, pic));
        return c.await();
    }

    private void assertError(String code) {
        String error = (String) c.awaitFirst();
        // The full error text is the assertion message, so a mismatch shows the actual code.
        assertTrue(error, error.startsWith(code));
    }

    @Test
    public void trackerCreateGetUpdateDelete() {
        String handle = create("Dog", imei);
        // A second tracker with another IMEI lets the handle and name filters be told apart from
        // listing everything.
        create("Cat", imei + "1");
        GpsTrackerDeviceItem d = devices(handle, null).get(0);
        // A new tracker has last contact 0 and an empty status address until a report arrives.
        assertEquals(Arrays.asList("Dog", imei, "CCX.300", "ALL.DEF", 0L, ""), Arrays.asList(d.getName(), d.getImei(), d.getIdentifierModel(), d.getIdentifierApn(), d.getDateLastContact(), d.getStatusAddress()));
        assertEquals(2, devices(null, null).size());
        assertEquals(1, devices(null, "Cat").size());
        gps.deviceUpdate(handle, "Horse", "+41791111111", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        d = devices(handle, null).get(0);
        assertEquals("Horse", d.getName());
        assertEquals("+41791111111", d.getPhone());
        gps.deviceDelete(handle, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        assertEquals(0, devices(handle, null).size());
        // The deleted handle is no longer listed, and updating it fails with MC-GPT-001.
        gps.deviceUpdate(handle, "Gone", "", c.handler, e -> c.done(e));
        assertError("MC-GPT-001");
    }

    @Test
    public void takenImeiUnknownModelAndWrongLogin() {
        create("Dog", imei);
        // An IMEI already in use is refused with MC-MAS-013.
        gps.deviceCreate("Dog 2", imei, "", "CCX.300", "ALL.DEF", c.handler, (e, h) -> c.done(e, h));
        assertError("MC-MAS-013");
        // A fresh IMEI with an unknown model identifier is refused with MC-GPT-002.
        gps.deviceCreate("Dog 3", imei + "2", "", "XYZ", "ALL.DEF", c.handler, (e, h) -> c.done(e, h));
        assertError("MC-GPT-002");
        // A wrong password fails login with MC-MAS-002; restoring it lets login and logout
        // succeed.
        gps.setCredentials(user, "wrong");
        gps.login(c.handler, e -> c.done(e));
        assertError("MC-MAS-002");
        gps.setCredentials(user, "secret");
        gps.login(c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        gps.logout(c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
    }

    @Test
    public void settingsDefaultSetAndKept() {
        String handle = create("Dog", imei);
        // A new tracker's defaults are 1, 1, colour 0 and an empty picture.
        assertEquals(Arrays.asList(null, 1, 1, 0, ""), Arrays.asList(settings(handle)));
        gps.settingsSet(handle, 3, 2, 0xff0000, "pic", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        assertEquals(Arrays.asList(null, 3, 2, 0xff0000, "pic"), Arrays.asList(settings(handle)));
        // Zero in the first two values leaves 3 and 2 in place, while colour and picture are
        // overwritten, even with an empty picture.
        gps.settingsSet(handle, 0, 0, 7, "", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        assertEquals(Arrays.asList(null, 3, 2, 7, ""), Arrays.asList(settings(handle)));
        // A first value of 4 is rejected with MC-GPT-004.
        gps.settingsSet(handle, 4, 1, 7, "", c.handler, e -> c.done(e));
        assertError("MC-GPT-004");
    }

    @Test
    public void contactsAndGeofencesWithinTheModelLimits() {
        String handle = create("Dog", imei);
        gps.auxModelGet(c.handler, (e, l) -> c.done(e, l));
        GpsTrackerAuxModelItem model = null;
        // Picks the CCX.300 entry to read its limits; if it were absent, model would stay null and
        // the limit loops below would throw.
        for (GpsTrackerAuxModelItem m : (ArrayList<GpsTrackerAuxModelItem>) c.await()[1]) {
            if (m.getIdentifier().equals("CCX.300")) model = m;
        }
        ArrayList<GpsTrackerContactItem> contacts = new ArrayList<>();
        contacts.add(new GpsTrackerContactItem(FrontendGpsTracker.CONTACT_SOS, "Mum", "+41792222222"));
        contacts.add(new GpsTrackerContactItem(FrontendGpsTracker.CONTACT_WHITELIST, "Dad", "+41793333333"));
        gps.contactSet(handle, contacts, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        ArrayList<GpsTrackerGeoFenceItem> fences = new ArrayList<>();
        // Coordinates are passed as integers and come back unchanged.
        fences.add(new GpsTrackerGeoFenceItem(2, "Home", 47376887, 8541694, 250, true));
        gps.geoFenceSet(handle, fences, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());

        ArrayList<GpsTrackerContactItem> tooMany = new ArrayList<>();
        // The loop runs limit+1 times, so the list holds one contact more than the model allows;
        // with a limit of 2 it adds S0, S1 and S2.
        for (int i = 0; i <= model.getLimitSosContacts(); i++) tooMany.add(new GpsTrackerContactItem(FrontendGpsTracker.CONTACT_SOS, "S" + i, "+4179000000" + i));
        gps.contactSet(handle, tooMany, c.handler, e -> c.done(e));
        assertError("MC-MAS-017");
        ArrayList<GpsTrackerGeoFenceItem> tooManyFences = new ArrayList<>();
        // The same one-over-the-limit list is built for geofences and is also refused with
        // MC-MAS-017.
        for (int i = 0; i <= model.getLimitGeoFences(); i++) tooManyFences.add(new GpsTrackerGeoFenceItem(1, "F" + i, 0, 0, 100, false));
        gps.geoFenceSet(handle, tooManyFences, c.handler, e -> c.done(e));
        assertError("MC-MAS-017");

        // Both refused sets left the earlier two contacts and one fence in place, in the order
        // they were stored.
        gps.contactGet(handle, c.handler, (e, l) -> c.done(e, l));
        ArrayList<GpsTrackerContactItem> got = (ArrayList<GpsTrackerContactItem>) c.await()[1];
        assertEquals(2, got.size());
        assertEquals(Arrays.asList(FrontendGpsTracker.CONTACT_WHITELIST, "Dad", "+41793333333"), Arrays.asList(got.get(1).getType(), got.get(1).getName(), got.get(1).getPhone()));
        gps.geoFenceGet(handle, c.handler, (e, l) -> c.done(e, l));
        GpsTrackerGeoFenceItem f = ((ArrayList<GpsTrackerGeoFenceItem>) c.await()[1]).get(0);
        assertEquals(Arrays.asList(2, "Home", 47376887, 8541694, 250, true), Arrays.asList(f.getType(), f.getName(), f.getLatitude(), f.getLongtitude(), f.getRadius(), f.getSmsAlarm()));
    }

    @Test
    public void modelsAndApns() {
        gps.auxApnGet(c.handler, (e, l) -> c.done(e, l));
        ArrayList<GpsTrackerAuxApnItem> apns = (ArrayList<GpsTrackerAuxApnItem>) c.await()[1];
        // ALL.DEF, the APN used when creating trackers, must be listed with country Auto.
        assertTrue(apns.stream().anyMatch(a -> a.getIdentifier().equals("ALL.DEF") && a.getCountry().equals("Auto")));
        assertTrue(apns.size() > 3);
        gps.auxModelGet(c.handler, (e, l) -> c.done(e, l));
        ArrayList<GpsTrackerAuxModelItem> models = (ArrayList<GpsTrackerAuxModelItem>) c.await()[1];
        assertTrue(models.stream().anyMatch(m -> m.getIdentifier().equals("CCX.300") && m.getLimitGeoFences() > 0));
    }

    @Test
    public void reportsFeedStatusHistoryAndRange() {
        String handle = create("Dog", imei);
        gps.historyRange(handle, c.handler, (e, f, t) -> c.done(e, f, t));
        // With no reports yet, the range is 0 to 0.
        assertEquals(Arrays.asList(null, 0L, 0L), Arrays.asList(c.await()));
        // Reports arrive out of date order (1000, 3000, 2000). The arguments are IMEI, type,
        // latitude, longitude, address and date, then the battery, GPS and GSM levels, as the
        // status assertion reads them back.
        FrontendGpsTracker.DeviceReport(imei, 1, 47000000, 8000000, "Start", 1000, 4, 3, 2);
        FrontendGpsTracker.DeviceReport(imei, 3, 47100000, 8100000, "End", 3000, 2, 1, 0);
        FrontendGpsTracker.DeviceReport(imei, 1, 47050000, 8050000, "Middle", 2000, 3, 2, 1);
        GpsTrackerDeviceItem d = devices(handle, null).get(0);
        // The status comes from the 3000 report, the latest date, even though the 2000 report
        // arrived after it.
        assertEquals(Arrays.asList(47100000, 8100000, "End", 2, 1, 0, 3000L), Arrays.asList(d.getStatusLatitude(), d.getStatusLongitude(), d.getStatusAddress(), d.getStatusBatteryLevel(), d.getStatusGpsLevel(), d.getStatusGsmLevel(), d.getDateLastContact()));
        gps.historyRange(handle, c.handler, (e, f, t) -> c.done(e, f, t));
        assertEquals(Arrays.asList(null, 1000L, 3000L), Arrays.asList(c.await()));

        ArrayList<GpsTrackerHistoryItem> all = history(handle, null, null, null);
        // History is sorted by date, 1000, 2000 and 3000, not by arrival.
        assertEquals(Arrays.asList("Start", "Middle", "End"), Arrays.asList(all.get(0).getAddress(), all.get(1).getAddress(), all.get(2).getAddress()));
        // Type 0 returns all three like no filter; type 1 returns the two type-1 reports, and type
        // 3 returns the single one at 3000.
        assertEquals(3, history(handle, 0, null, null).size());
        assertEquals(2, history(handle, 1, null, null).size());
        assertEquals(3000L, history(handle, 3, null, null).get(0).getDateRecorded());
        // Date bounds are inclusive: 2000 to 3000 keeps both ends, and type 1 within 1000 to 1999
        // keeps only Start.
        assertEquals(2, history(handle, null, 2000L, 3000L).size());
        assertEquals(1, history(handle, 1, 1000L, 1999L).size());

        // Deleting 2000 to 3000 removes Middle and End and leaves Start, so the range becomes 1000
        // to 1000.
        gps.historyDelete(handle, 2000, 3000, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        assertEquals(1, history(handle, null, null, null).size());
        gps.historyRange(handle, c.handler, (e, f, t) -> c.done(e, f, t));
        assertEquals(Arrays.asList(null, 1000L, 1000L), Arrays.asList(c.await()));
        // Deleting history does not clear the last-contact date.
        assertFalse(devices(handle, null).get(0).getDateLastContact() == 0);
    }
}
