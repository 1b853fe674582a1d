package com.zentaro.megracloud.jni;

// Stand-in for the native Redirector frontend and the redirector service behind it, which relays a
// Visu to remote devices (the real ones are a native library and cloud servers).

import java.net.URI;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the native frontend of the redirector service and the service behind it. Each account
 * keeps its devices by endpoint. A device's public address and TLS flag come from the probe URL it
 * was created with; endpoints, passwords, SSO keys and access tickets are derived from a counter, so
 * they are unique and repeatable. Contexts, logins and errors go through {@link Cloud}.
 */
public final class FrontendRedirector {

    private static final class Device {
        String name;
        String class_;
        final String license;
        final String address;
        final boolean tls;
        final long dateCreated;
        long dateLastBind;

        Device(String name, String class_, String license, String address, boolean tls, long dateCreated) {
            this.name = name;
            this.class_ = class_;
            this.license = license;
            this.address = address;
            this.tls = tls;
            this.dateCreated = dateCreated;
        }
    }

    private static final Map<Cloud.Account, Map<String, Device>> _devices = new IdentityHashMap<>();
    private static long _counter = 0;

    private FrontendRedirector() {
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

    public static synchronized boolean CtrlDeviceCreate(long ctx, String name, String class_, String license, String probeUrl, String probeMarker, boolean requireSso, FrontendRedirectorCtrlDeviceCreateCb cb) {
        Map<String, Device> devices = devices(ctx);
        if (devices == null) return false;
        URI probe;
        try {
            probe = new URI(probeUrl);
        } catch (Exception e) {
            probe = null;
        }
        // The address relayed to is where the service probes the device.
        if (probe == null || probe.getHost() == null) return Cloud.fail(ctx, "MC-RDR-002: Invalid probe URL");
        long n = ++_counter;
        String endpoint = String.format("rd%06d", n);
        devices.put(endpoint, new Device(name, class_, license, probe.getAuthority(), "https".equalsIgnoreCase(probe.getScheme()), now()));
        cb.onCtrlDeviceCreate(endpoint, derive("pw", endpoint, n), requireSso ? derive("sso", endpoint, n) : null);
        return true;
    }

    public static synchronized boolean CtrlDeviceUpdate(long ctx, String endpoint, String name, String class_) {
        Device d = device(ctx, endpoint);
        if (d == null) return false;
        d.name = name;
        d.class_ = class_;
        return true;
    }

    public static synchronized boolean CtrlDeviceDelete(long ctx, String endpoint) {
        Map<String, Device> devices = devices(ctx);
        if (devices == null) return false;
        return devices.remove(endpoint) != null || unknown(ctx, endpoint);
    }

    /** Null filters match all; classes is a ";"-separated list of the classes to list. */
    public static synchronized boolean CtrlDeviceGet(long ctx, String endpoint, String name, String classes, FrontendRedirectorCtrlDeviceGetCb cb) {
        Map<String, Device> devices = devices(ctx);
        if (devices == null) return false;
        for (Map.Entry<String, Device> e : devices.entrySet()) {
            Device d = e.getValue();
            if (endpoint != null && !endpoint.equals(e.getKey())) continue;
            if (name != null && !name.equals(d.name)) continue;
            if (classes != null && !(";" + classes + ";").contains(";" + d.class_ + ";")) continue;
            cb.onCtrlDeviceGet(e.getKey(), d.name, d.class_, d.license, d.dateCreated, d.dateLastBind);
        }
        return true;
    }

    public static synchronized boolean CtrlDeviceLookup(long ctx, String endpoint, FrontendRedirectorCtrlDeviceLookupCb cb) {
        Device d = device(ctx, endpoint);
        if (d == null) return false;
        cb.onCtrlDeviceLookup(d.address, d.tls);
        return true;
    }

    /** Each ticket is new; handing one out binds the Visu to the device (dateLastBind). */
    public static synchronized boolean CtrlDeviceAccess(long ctx, String endpoint, FrontendRedirectorCtrlDeviceAccessCb cb) {
        Device d = device(ctx, endpoint);
        if (d == null) return false;
        d.dateLastBind = now();
        cb.onCtrlDeviceAccess(derive("tk", endpoint, ++_counter));
        return true;
    }

    private static Map<String, Device> devices(long ctx) {
        Cloud.Account a = Cloud.account(ctx);
        return a == null ? null : _devices.computeIfAbsent(a, k -> new LinkedHashMap<>());
    }

    private static Device device(long ctx, String endpoint) {
        Map<String, Device> devices = devices(ctx);
        if (devices == null) return null;
        Device d = devices.get(endpoint);
        if (d == null) unknown(ctx, endpoint);
        return d;
    }

    private static boolean unknown(long ctx, String endpoint) {
        return Cloud.fail(ctx, "MC-RDR-001: Unknown endpoint " + endpoint);
    }

    private static String derive(String kind, String endpoint, long n) {
        return String.format("%s-%08x", kind, (endpoint + "/" + kind + "/" + n).hashCode());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }
}
