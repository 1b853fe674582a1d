/*
 * Runs UpdateAccessor against a package folder built on disk for each test. The system property
 * megracloud.update.dir points at a temporary directory that holds product TRK in versions 1 to 3
 * plus one file that is not a package. The flow is to set a certificate, then call info to list
 * the packages newer than a given version, then call download with an index into that last list.
 * Callbacks deliver the error in slot 0 and the result in slot 1.
 */
package com.zentaro.megracloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateAccessorTest {
    /**
     * Only PEM framing around a short body; setCertificate accepts it, while plain text gives
     * MC-UPD-001.
     */
    private static final String PEM = "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n";
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final UpdateAccessor acc = new UpdateAccessor(false);
    private final Completion c = new Completion();

    private void write(String path, String text) throws Exception {
        File f = new File(dir.getRoot(), path);
        // Creates the product folder, such as TRK, before writing into it.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    @Before
    public void packages() throws Exception {
        // Versions 1, 2 and 3 of TRK as .bin files. Only version 2 has a .properties file with
        // name, importance and description, and notes.txt has to be ignored because it is not a
        // package.
        write("TRK/1.bin", "one");
        write("TRK/2.bin", "two");
        write("TRK/2.properties", "name=Tracker app\nimportant=true\ndescription=Fixes\n");
        write("TRK/3.bin", "three");
        write("TRK/notes.txt", "not a package");
        // Set after the files are written so the accessor reads this test's folder; clear()
        // removes the property again so it does not reach other tests.
        System.setProperty("megracloud.update.dir", dir.getRoot().getPath());
    }

    @After
    public void clear() {
        System.clearProperty("megracloud.update.dir");
    }

    private Object[] info(String product, long version) {
        acc.info(product, version, c.handler, (e, l) -> c.done(e, l));
        return c.await();
    }

    private Object[] download(int index) {
        acc.download(index, c.handler, (e, d) -> c.done(e, d));
        return c.await();
    }

    private static void fails(String code, Object[] values) {
        // String.valueOf turns a null error into "null", so a missing error fails the check with a
        // readable message instead of a NullPointerException.
        assertTrue(String.valueOf(values[0]), String.valueOf(values[0]).startsWith(code));
        assertNull(values[1]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void certificateInfoAndDownload() {
        acc.setCertificate(PEM, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        // Asking from version 1 lists only the newer packages, 2 and 3, in ascending order with
        // indexes 0 and 1.
        Object[] v = info("TRK", 1);
        assertNull(v[0]);
        ArrayList<UpdateInfoItem> items = (ArrayList<UpdateInfoItem>) v[1];
        assertEquals(2, items.size());
        UpdateInfoItem two = items.get(0), three = items.get(1);
        // Version 2 takes its name, importance and description from 2.properties. Version 3 has no
        // such file, so it falls back to the product code TRK, false and an empty description.
        assertArrayEquals(new Object[] { 0, "Tracker app", true, 2L, "Fixes" }, new Object[] { two.getIndex(), two.getProductName(), two.getPackageImportant(), two.getPackageVersion(), two.getPackageDescription() });
        assertArrayEquals(new Object[] { 1, "TRK", false, 3L, "" }, new Object[] { three.getIndex(), three.getProductName(), three.getPackageImportant(), three.getPackageVersion(), three.getPackageDescription() });
        assertTrue(three.getPackageAddress().endsWith("TRK/3.bin"));
        // Download indexes refer to the last info list: 1 gives the bytes of 3.bin and 0 those of
        // 2.bin, in either order.
        assertArrayEquals("three".getBytes(), (byte[]) download(1)[1]);
        assertArrayEquals("two".getBytes(), (byte[]) download(0)[1]);
    }

    @Test
    public void errors() {
        // With no certificate and no list yet, a download fails with MC-UPD-004; once a
        // certificate is set but no info has been fetched, it gives MC-UPD-005.
        fails("MC-UPD-004", download(0));
        acc.setCertificate("not a certificate", c.handler, e -> c.done(e));
        assertTrue(c.awaitFirst().toString().startsWith("MC-UPD-001"));
        acc.setCertificate(PEM, c.handler, e -> c.done(e));
        // The result for the valid certificate is not checked here; the following steps need it to
        // be set.
        c.await();
        fails("MC-UPD-005", download(0));
        // An unknown product gives MC-UPD-003. Asking from version 3 succeeds, but no package is
        // newer, so index 0 is out of range and gives MC-UPD-005 again.
        fails("MC-UPD-003", info("NONE", 0));
        assertNull(info("TRK", 3)[0]);
        fails("MC-UPD-005", download(0));
        // Without the folder property, info fails with MC-UPD-002 even for the known product.
        System.clearProperty("megracloud.update.dir");
        fails("MC-UPD-002", info("TRK", 0));
    }
}
