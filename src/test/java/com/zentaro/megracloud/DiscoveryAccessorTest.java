/*
 * Robolectric tests of DiscoveryAccessor over three devices, CAM-0001, PLUG-0002 and CAM-0003 at
 * indexes 0 to 2, each logged into as admin with its own password. They cover module switches that
 * hide devices, search and lookup, stored device settings, firmware versions, commit, reboot and
 * reset, and the MC-DSC error codes. Results arrive through Completion's handler: a null first
 * value is success, otherwise it is the error text.
 */
package com.zentaro.megracloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryAccessorTest {
    /**
     * JUnit creates the class anew for each test, so each test starts with a new accessor.
     */
    private final DiscoveryAccessor acc = new DiscoveryAccessor(false);
    private final Completion c = new Completion();

    /**
     * Fails on any error, then casts the second completion value to the expected list.
     */
    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> list(Object[] values) {
        assertNull(values[0]);
        return (ArrayList<T>) values[1];
    }

    /**
     * Renders a search as index then identifier, with a trailing space after each device, for
     * example "0CAM-0001 1PLUG-0002 2CAM-0003 ".
     */
    private String ids() {
        acc.search(c.handler, (e, l) -> c.done(e, l));
        StringBuilder b = new StringBuilder();
        for (DiscoveryDeviceItem d : this.<DiscoveryDeviceItem>list(c.await())) b.append(d.getIndex()).append(d.getIdentifier()).append(' ');
        return b.toString();
    }

    /**
     * Looks up the device's index, logs in as admin on it and returns the index that the other
     * calls take.
     */
    private int login(String identifier, String password) {
        acc.lookup(identifier, c.handler, (e, i) -> c.done(e, i));
        int index = (Integer) c.await()[1];
        acc.login(index, "admin", password, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        return index;
    }

    /**
     * Returns the error text on failure and the name otherwise, so one string assert covers both
     * cases.
     */
    private String nameOf(int index) {
        acc.nameGet(index, c.handler, (e, n) -> c.done(e, n));
        Object[] v = c.await();
        return v[0] != null ? (String) v[0] : (String) v[1];
    }

    @Test
    public void modulesChooseWhichDevicesAreSeen() {
        // Disabling module type 2 hides the plug, whose type is 2, while the cameras keep indexes
        // 0 and 2: an index stays with its device, not with its place in the list.
        acc.moduleDisable(2, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.moduleInfo(c.handler, (e, l) -> c.done(e, l));
        ArrayList<DiscoveryModuleItem> modules = list(c.await());
        assertEquals(2, modules.size());
        assertEquals(2, modules.get(1).getType());
        assertTrue(modules.get(0).getEnabled() && !modules.get(1).getEnabled());
        assertEquals("0CAM-0001 2CAM-0003 ", ids());
        acc.moduleEnable(2, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        assertEquals("0CAM-0001 1PLUG-0002 2CAM-0003 ", ids());
    }

    @Test
    public void searchAndLookup() {
        acc.search(c.handler, (e, l) -> c.done(e, l));
        DiscoveryDeviceItem plug = this.<DiscoveryDeviceItem>list(c.await()).get(1);
        assertEquals("PLUG-0002", plug.getIdentifier());
        assertEquals(2, plug.getType());
        assertEquals(2, plug.getClass_());
        acc.lookup("CAM-0003", c.handler, (e, i) -> c.done(e, i));
        assertArrayEquals(new Object[] { null, 2 }, c.await());
    }

    @Test
    public void deviceSettings() {
        int i = login("CAM-0001", "cam0001");
        acc.nameSet(i, "Hall", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        assertEquals("Hall", nameOf(i));
        // Port, flag, address, mask, gateway and DNS come back from ipV4Get in the same order.
        acc.ipV4Set(i, 8080, false, "192.0.2.11", "255.255.255.0", "192.0.2.1", "192.0.2.2", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.ipV4Get(i, c.handler, (e, p, d, ip, m, g, dns) -> c.done(e, p, d, ip, m, g, dns));
        assertArrayEquals(new Object[] { null, 8080, false, "192.0.2.11", "255.255.255.0", "192.0.2.1", "192.0.2.2" }, c.await());
        acc.wifiScan(i, c.handler, (e, l) -> c.done(e, l));
        ArrayList<DiscoveryWifiItem> nets = list(c.await());
        assertEquals("HomeNet", nets.get(0).getSsid());
        assertEquals(2, nets.get(0).getSecurity());
        // The key "secret" is stored, but wifiGet returns only the switch, the SSID and the two
        // numbers.
        acc.wifiSet(i, true, "HomeNet", 3, 2, "secret", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.wifiGet(i, c.handler, (e, on, s, r, sec) -> c.done(e, on, s, r, sec));
        assertArrayEquals(new Object[] { null, true, "HomeNet", 3, 2 }, c.await());
        // pw and sso do not come back, and camera and LIC-CAM-0001 come from the device. The URL
        // is built from the address and port set above, so this check depends on the ipV4Set call.
        acc.megraCloudSet(i, true, "owner", "ep", "pw", "sso", "mark", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.megraCloudGet(i, c.handler, (e, on, a, u, cl, l, url, m) -> c.done(e, on, a, u, cl, l, url, m));
        assertArrayEquals(new Object[] { null, true, "owner", "ep", "camera", "LIC-CAM-0001", "http://192.0.2.11:8080/probe", "mark" }, c.await());
        acc.ddnsSet(i, true, "du", "dp", "hall.example.net", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.ddnsGet(i, c.handler, (e, on, u, d) -> c.done(e, on, u, d));
        assertArrayEquals(new Object[] { null, true, "du", "hall.example.net" }, c.await());
        acc.customSet(i, "{\"k\":1}", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.customGet(i, c.handler, (e, d) -> c.done(e, d));
        assertArrayEquals(new Object[] { null, "{\"k\":1}" }, c.await());
        acc.brandingGet(i, c.handler, (e, b) -> c.done(e, b));
        assertArrayEquals(new Object[] { null, "standard" }, c.await());
    }

    @Test
    public void firmwareSetRaisesVersion() {
        int i = login("CAM-0003", "cam0003");
        acc.firmwareSystemGet(i, c.handler, (e, v) -> c.done(e, v));
        long system = (Long) c.await()[1];
        acc.firmwareUserInterfaceGet(i, c.handler, (e, v) -> c.done(e, v));
        long ui = (Long) c.await()[1];
        // Each one-byte upload raises the matching version by exactly 1.
        acc.firmwareSystemSet(i, new byte[] { 1 }, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.firmwareUserInterfaceSet(i, new byte[] { 2 }, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.firmwareSystemGet(i, c.handler, (e, v) -> c.done(e, v));
        assertArrayEquals(new Object[] { null, system + 1 }, c.await());
        acc.firmwareUserInterfaceGet(i, c.handler, (e, v) -> c.done(e, v));
        assertArrayEquals(new Object[] { null, ui + 1 }, c.await());
    }

    @Test
    public void commitRebootReset() {
        int i = login("PLUG-0002", "plug0002");
        acc.nameSet(i, "Kept", c.handler, e -> c.done(e));
        c.await();
        acc.actionCommit(i, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.nameSet(i, "Dropped", c.handler, e -> c.done(e));
        c.await();
        // The reboot ends the login, so the name read fails with MC-DSC-005; after logging in
        // again, the uncommitted Dropped is gone and the committed Kept remains.
        acc.actionReboot(i, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        assertEquals("MC-DSC-005", nameOf(i).substring(0, 10));
        login("PLUG-0002", "plug0002");
        assertEquals("Kept", nameOf(i));
        // Reset brings the name back to Plug, and it still reads Plug after a further reboot
        // without a commit.
        acc.actionReset(i, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        login("PLUG-0002", "plug0002");
        assertEquals("Plug", nameOf(i));
        acc.actionReboot(i, c.handler, e -> c.done(e));
        c.await();
        login("PLUG-0002", "plug0002");
        assertEquals("Plug", nameOf(i));
    }

    /**
     * String.valueOf turns a missing error into the text null, so a success fails the assert
     * instead of throwing.
     */
    private void fails(String code, Object[] values) {
        assertTrue(String.valueOf(values[0]), String.valueOf(values[0]).startsWith(code));
    }

    @Test
    public void unknownDevicesWrongLoginAndNoLogin() {
        // An unknown identifier gets MC-DSC-002 with index 0, so a 0 here does not point at
        // CAM-0001.
        acc.lookup("NOPE", c.handler, (e, i) -> c.done(e, i));
        Object[] v = c.await();
        fails("MC-DSC-002", v);
        assertEquals(0, v[1]);
        acc.login(0, "admin", "wrong", c.handler, e -> c.done(e));
        fails("MC-DSC-004", c.await());
        // Index 0 without a login gets MC-DSC-005, index 9 is an unknown device (MC-DSC-002), and
        // module type 9 is unknown (MC-DSC-001).
        assertTrue(nameOf(0).startsWith("MC-DSC-005"));
        assertTrue(nameOf(9).startsWith("MC-DSC-002"));
        acc.moduleEnable(9, c.handler, e -> c.done(e));
        fails("MC-DSC-001", c.await());
        // With module 1 disabled, even the right password for index 0 gets MC-DSC-002, the
        // unknown-device code.
        acc.moduleDisable(1, c.handler, e -> c.done(e));
        c.await();
        acc.login(0, "admin", "cam0001", c.handler, e -> c.done(e));
        fails("MC-DSC-002", c.await());
    }

    @Test
    public void functionsAndWifiRange() {
        int plug = login("PLUG-0002", "plug0002");
        // The plug passes function 2 but not function 4, and ddnsGet on it fails with the same
        // MC-DSC-003.
        acc.checkFunction(plug, 2, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.checkFunction(plug, 4, c.handler, e -> c.done(e));
        fails("MC-DSC-003", c.await());
        acc.ddnsGet(plug, c.handler, (e, on, u, d) -> c.done(e, on, u, d));
        fails("MC-DSC-003", c.await());
        // With Wi-Fi switched on, 0 as the third value is refused with MC-DSC-006; switched off,
        // the same values are accepted.
        acc.wifiSet(plug, true, "Garden", 0, 2, "k", c.handler, e -> c.done(e));
        fails("MC-DSC-006", c.await());
        acc.wifiSet(plug, false, "Garden", 0, 2, "k", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
    }
}
