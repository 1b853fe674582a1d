/*
 * Runs RedirectorAccessor against the in-memory Cloud service under Robolectric, with a freshly
 * registered account for each test. Each call passes a handler and a callback, and the test then
 * checks the values the callback delivered. Slot 0 holds the error text, null on success, and the
 * later slots hold the results. The tests cover login and logout, creating, listing, renaming and
 * deleting devices, endpoint lookups, and the error codes for unknown endpoints, bad probe URLs
 * and missing or wrong credentials.
 */
package com.zentaro.megracloud;

import com.zentaro.megracloud.jni.Cloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RedirectorAccessorTest {
    /**
     * Static because JUnit makes a new instance for each test method, so every setUp takes the
     * next number. Usernames rd1, rd2, … and their e-mails are therefore never reused, which
     * Cloud.register would reject as already taken.
     */
    private static int _users;
    private final Completion c = new Completion();
    private RedirectorAccessor acc;

    @Before
    public void setUp() {
        String user = "rd" + ++_users;
        // The registration uses its own Cloud context and its result is not checked. The accessor
        // is only given the credentials, and the tests rely on it logging in when a request needs
        // it.
        Cloud.register(Cloud.init(true), "brand", user, "pw", user + "@example.org", "en", false);
        acc = new RedirectorAccessor(true);
        acc.setCredentials(user, "pw");
    }

    /**
     * Asserts success: slot 0 must be null, and the whole array is returned so callers read their
     * results from slot 1 on.
     */
    private Object[] ok() {
        Object[] r = c.await();
        assertNull(r[0]);
        return r;
    }

    /**
     * Asserts failure: the error text must start with the given code and also serves as the
     * assertion message, and every later slot must be null or false, so a failure carries no
     * results.
     */
    private void fails(String code) {
        Object[] r = c.await();
        assertTrue((String) r[0], ((String) r[0]).startsWith(code));
        for (int i = 1; i < r.length; i++) assertTrue(r[i] == null || Boolean.FALSE.equals(r[i]));
    }

    /** endpoint, password, SSO secret key */
    private Object[] create(String name, String class_, String probeUrl, boolean sso) {
        // Every device gets the same license and marker; only the name, class, probe URL and SSO
        // flag vary between tests.
        acc.deviceCreate(name, class_, "LIC-1", probeUrl, "marker", sso, c.handler, c::done);
        return ok();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<RedirectorDeviceItem> devices() {
        acc.deviceGet(c.handler, c::done);
        return (ArrayList<RedirectorDeviceItem>) ok()[1];
    }

    @Test
    public void loginAndLogout() {
        acc.login(c.handler, c::done);
        ok();
        // After logout the account still has no devices, so the request that follows must succeed
        // with an empty list rather than an error.
        acc.logout(c.handler, c::done);
        ok();
        // the next request logs in again on its own
        assertEquals(0, devices().size());
    }

    @Test
    public void devicesCreateGetUpdateDelete() {
        // Three devices are created but only two are expected in the listing, because the NVR one
        // must be left out.
        Object[] a = create("Door", "IPC01", "https://cam.example.org:8443/probe", true);
        Object[] b = create("Yard", "IPC02", "http://192.0.2.7/probe", false);
        create("Other", "NVR", "http://192.0.2.8/", false);
        // Each create yields its own endpoint and password, and only the SSO device gets a secret
        // key in slot 3.
        assertNotEquals(a[1], b[1]);
        assertNotEquals(a[2], b[2]);
        assertNotNull(a[3]);
        assertNull(b[3]);
        // the accessor lists camera classes only
        ArrayList<RedirectorDeviceItem> list = devices();
        assertEquals(2, list.size());
        // The listing keeps creation order, so the first item is the Door device.
        assertEquals(a[1], list.get(0).getEndpoint());
        // A rename to class IPC00 keeps the device listed and changes both name and class.
        acc.deviceUpdate((String) a[1], "Front door", "IPC00", c.handler, c::done);
        ok();
        RedirectorDeviceItem item = devices().get(0);
        assertEquals("Front door", item.getName());
        assertEquals("IPC00", item.getClass_());
        // Turning the Yard device into an NVR drops it from the listing, so 2 become 1; deleting
        // Door then leaves 0.
        acc.deviceUpdate((String) b[1], "Yard", "NVR", c.handler, c::done);
        ok();
        assertEquals(1, devices().size());
        acc.deviceDelete((String) a[1], c.handler, c::done);
        ok();
        assertEquals(0, devices().size());
    }

    @Test
    public void lookupGivesAddressTlsAndAFreshTicket() {
        // Both devices have the same class, but one has an https probe with an explicit port and
        // the other a plain http probe without a port, to compare the address and TLS flag the
        // lookup derives.
        String tls = (String) create("Door", "IPC01", "https://cam.example.org:8443/probe", false)[1];
        String plain = (String) create("Yard", "IPC01", "http://192.0.2.7/probe", false)[1];
        acc.deviceLookup(tls, c.handler, c::done);
        Object[] r = ok();
        // The address is host and port from the probe URL, slot 2 is true for https, and slot 3
        // holds a ticket.
        assertEquals("cam.example.org:8443", r[1]);
        assertEquals(true, r[2]);
        assertNotNull(r[3]);
        acc.deviceLookup(plain, c.handler, c::done);
        Object[] p = ok();
        // Without a port the address is the host alone, and http gives false.
        assertEquals("192.0.2.7", p[1]);
        assertEquals(false, p[2]);
        // A second lookup of the same endpoint must hand out a ticket different from the first.
        acc.deviceLookup(tls, c.handler, c::done);
        assertNotEquals(r[3], ok()[3]);
    }

    @Test
    public void unknownEndpointsAndBadProbesFail() {
        String e = (String) create("Door", "IPC01", "http://192.0.2.7/", false)[1];
        // A probe that is not a URL is rejected with MC-RDR-002 and creates no device.
        acc.deviceCreate("X", "IPC01", "L", "not a url", "m", true, c.handler, c::done);
        fails("MC-RDR-002");
        // An endpoint the account does not own gives MC-RDR-001 for update, delete and lookup
        // alike.
        acc.deviceUpdate("nope", "n", "IPC01", c.handler, c::done);
        fails("MC-RDR-001");
        acc.deviceDelete("nope", c.handler, c::done);
        fails("MC-RDR-001");
        acc.deviceLookup("nope", c.handler, c::done);
        fails("MC-RDR-001");
        // None of the failed calls changed the account, so only the first device remains.
        assertEquals(1, devices().size());
        // another account's endpoint is unknown to this one
        setUp();
        acc.deviceLookup(e, c.handler, c::done);
        fails("MC-RDR-001");
    }

    @Test
    public void noLoginFailsUntilCredentialsAreRight() {
        // A fresh accessor with no credentials set must fail its first request with the login
        // error MC-MAS-002.
        RedirectorAccessor a = new RedirectorAccessor(true);
        a.deviceGet(c.handler, c::done);
        fails("MC-MAS-002");
        // "rd" + _users is the account setUp registered just before this test. With the wrong
        // password, even a lookup of a made-up endpoint reports MC-MAS-002 rather than MC-RDR-001.
        a.setCredentials("rd" + _users, "wrong");
        a.deviceLookup("any", c.handler, c::done);
        fails("MC-MAS-002");
        // Correct credentials on the same accessor must then log in, so an earlier failed attempt
        // does not block later ones.
        a.setCredentials("rd" + _users, "pw");
        a.login(c.handler, c::done);
        ok();
    }
}
