/*
 * Checks that a device's dynamic-DNS registration, written through DiscoveryAccessor, is resolved
 * by DynamicDnsAccessor.deviceLookup to the device's IPv4 address. Before each test, device 2 is
 * logged in and given a fixed address. ddns() then sets the domain, and lookup() resolves a name
 * against a parent domain. Every call passes c.handler and reports through c.done. The test blocks
 * on c.await or c.awaitFirst before the next call, so the shared Completion serves one request at
 * a time.
 */
package com.zentaro.megracloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicDnsAccessorTest {
    private final DiscoveryAccessor disc = new DiscoveryAccessor(false);
    private final DynamicDnsAccessor dns = new DynamicDnsAccessor(false);
    private final Completion c = new Completion();

    @Before
    public void loginToGardenCamera() {
        disc.login(2, "admin", "cam0003", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        // The address set here is the one every successful lookup must return.
        disc.ipV4Set(2, 80, false, "192.0.2.33", "255.255.255.0", "192.0.2.1", "192.0.2.1", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
    }

    private void ddns(boolean enabled, String domain) {
        disc.ddnsSet(2, enabled, "u", "p", domain, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
    }

    private Object[] lookup(String domain, String parent) {
        dns.deviceLookup(domain, parent, c.handler, (e, a) -> c.done(e, a));
        return c.await();
    }

    @Test
    public void deviceLookupFindsTheDeviceRegisteredUnderTheDomain() {
        ddns(true, "garden.ddns.example.net");
        assertArrayEquals(new Object[] { null, "192.0.2.33" }, lookup("garden", "ddns.example.net"));
        // A full, differently cased name resolves even with an unrelated parent, so matching
        // ignores case and the parent need not match a name that already carries the domain.
        assertArrayEquals(new Object[] { null, "192.0.2.33" }, lookup("Garden.ddns.example.net", "other.example"));
    }

    @Test
    public void unknownOrDisabledDomainIsAnError() {
        ddns(true, "garden2.ddns.example.net");
        Object[] v = lookup("nothing", "ddns.example.net");
        // An unregistered name fails with MC-DNS-001 and no address.
        assertTrue(v[0].toString().startsWith("MC-DNS-001") && v[1] == null);
        // Disabling DDNS makes the same domain fail just as an unknown one does.
        ddns(false, "garden2.ddns.example.net");
        assertTrue(lookup("garden2", "ddns.example.net")[0].toString().startsWith("MC-DNS-001"));
    }
}
