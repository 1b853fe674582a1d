package com.zentaro.megracloud.jni;

// Stand-in for the native update frontend (the real one is a native library talking to the update server).

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the native frontend of updates and the update server behind it. The server's
 * packages are files in the folder that the system property megracloud.update.dir names, so that a
 * run or a test brings its own:
 * <pre>
 *   &lt;dir&gt;/&lt;productCode&gt;/&lt;version&gt;.bin         the package's bytes; version is a decimal number
 *   &lt;dir&gt;/&lt;productCode&gt;/&lt;version&gt;.properties  optional: name (the product's name, else the
 *                                             code), important (true/false), description
 * </pre>
 * CtrlInfo lists a product's packages newer than the given version, oldest first, indexed from 0,
 * with the .bin file's URI as address. CtrlDownload gives the bytes of a package of the context's
 * last listing, and needs the certificate that packages are checked against (CtrlSetCertificate;
 * this stand-in only keeps it).
 */
public final class FrontendUpdate {
    private static final String DIR = "megracloud.update.dir";
    private static final Map<Long, String> _certificates = new HashMap<>();
    private static final Map<Long, List<File>> _listings = new HashMap<>();

    private FrontendUpdate() {
    }

    public static synchronized long CtrlInit(boolean production) {
        return Cloud.init(production);
    }

    public static synchronized void CtrlDestroy(long ctx) {
        Cloud.destroy(ctx);
        _certificates.remove(ctx);
        _listings.remove(ctx);
    }

    public static synchronized String CtrlError(long ctx) {
        return Cloud.error(ctx);
    }

    public static synchronized boolean CtrlSetCertificate(long ctx, String certificate) {
        if (!Cloud.valid(ctx)) return false;
        if (!certificate.contains("-----BEGIN CERTIFICATE-----")) return Cloud.fail(ctx, "MC-UPD-001: Not a PEM certificate");
        _certificates.put(ctx, certificate);
        return true;
    }

    public static synchronized boolean CtrlInfo(long ctx, String productCode, long packageVersion, FrontendUpdateCtrlInfoCb cb) {
        if (!Cloud.valid(ctx)) return false;
        String dir = System.getProperty(DIR);
        if (dir == null) return Cloud.fail(ctx, "MC-UPD-002: No package folder (system property " + DIR + ")");
        File product = new File(dir, productCode);
        File[] files = product.listFiles((folder, name) -> name.matches("\\d{1,18}\\.bin"));
        if (files == null) return Cloud.fail(ctx, "MC-UPD-003: Unknown product " + productCode);
        TreeMap<Long, File> packages = new TreeMap<>();
        for (File f : files) {
            long version = Long.parseLong(f.getName().substring(0, f.getName().length() - 4));
            if (version > packageVersion) packages.put(version, f);
        }
        List<Properties> infos = new ArrayList<>();
        for (long version : packages.keySet()) {
            Properties p = new Properties();
            File f = new File(product, version + ".properties");
            if (f.exists()) {
                try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
                    p.load(r);
                } catch (IOException e) {
                    return Cloud.fail(ctx, "MC-UPD-006: Cannot read " + f);
                }
            }
            infos.add(p);
        }
        int index = 0;
        for (Map.Entry<Long, File> e : packages.entrySet()) {
            Properties p = infos.get(index);
            cb.onCtrlInfo(index++, p.getProperty("name", productCode), Boolean.parseBoolean(p.getProperty("important")), e.getKey(), p.getProperty("description", ""), e.getValue().toURI().toString());
        }
        _listings.put(ctx, new ArrayList<>(packages.values()));
        return true;
    }

    public static synchronized boolean CtrlDownload(long ctx, int index, FrontendUpdateCtrlDownloadCb cb) {
        if (!Cloud.valid(ctx)) return false;
        if (!_certificates.containsKey(ctx)) return Cloud.fail(ctx, "MC-UPD-004: No certificate to check the package with");
        List<File> listing = _listings.getOrDefault(ctx, List.of());
        if (index < 0 || index >= listing.size()) return Cloud.fail(ctx, "MC-UPD-005: No package at index " + index);
        byte[] data;
        try {
            data = Files.readAllBytes(listing.get(index).toPath());
        } catch (IOException e) {
            return Cloud.fail(ctx, "MC-UPD-006: Cannot read " + listing.get(index));
        }
        cb.onCtrlDownload(data);
        return true;
    }
}
