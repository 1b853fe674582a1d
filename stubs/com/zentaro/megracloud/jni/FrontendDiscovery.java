package com.zentaro.megracloud.jni;

// Stand-in for the native discovery frontend (the real one is a native library talking to the devices).

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native frontend of discovery and the devices on the local network behind it
 * (Lan). Each context has its own modules, all enabled at first; a device is seen only while the
 * module of its type is enabled. Its settings need a login with its admin credentials from that
 * context, and a function that the device has. Sets change the live settings: a commit keeps them
 * over a reboot, a reboot drops what was not committed, a reset goes back to the factory defaults;
 * both end the logins. A firmware set raises that firmware's version by one.
 */
public final class FrontendDiscovery {
    /** Module type = index + 1. */
    private static final String[] MODULES = { "Broadcast", "Multicast" };
    private static final Map<Long, boolean[]> _modules = new HashMap<>();

    private FrontendDiscovery() {
    }

    public static synchronized long CtrlInit(boolean production) {
        long ctx = Cloud.init(production);
        _modules.put(ctx, new boolean[] { true, true });
        return ctx;
    }

    public static synchronized void CtrlDestroy(long ctx) {
        Cloud.destroy(ctx);
        _modules.remove(ctx);
        for (Lan.Device d : Lan.DEVICES) d.logins.remove(ctx);
    }

    public static synchronized String CtrlError(long ctx) {
        return Cloud.error(ctx);
    }

    public static synchronized boolean CtrlModuleInfo(long ctx, FrontendDiscoveryCtrlModuleInfoCb cb) {
        if (!Cloud.valid(ctx)) return false;
        for (int i = 0; i < MODULES.length; i++) cb.onCtrlModuleInfo(i + 1, MODULES[i], _modules.get(ctx)[i]);
        return true;
    }

    public static synchronized boolean CtrlModuleEnable(long ctx, int type) {
        return module(ctx, type, true);
    }

    public static synchronized boolean CtrlModuleDisable(long ctx, int type) {
        return module(ctx, type, false);
    }

    public static synchronized boolean CtrlSearch(long ctx, FrontendDiscoveryCtrlSearchCb cb) {
        if (!Cloud.valid(ctx)) return false;
        for (int i = 0; i < Lan.DEVICES.size(); i++) {
            Lan.Device d = Lan.DEVICES.get(i);
            if (seen(ctx, d)) cb.onCtrlSearch(i, d.identifier, d.type, d.class_);
        }
        return true;
    }

    public static synchronized boolean CtrlLookup(long ctx, String identifier, FrontendDiscoveryCtrlLookupCb cb) {
        if (!Cloud.valid(ctx)) return false;
        for (int i = 0; i < Lan.DEVICES.size(); i++) {
            Lan.Device d = Lan.DEVICES.get(i);
            if (seen(ctx, d) && d.identifier.equals(identifier)) {
                cb.onCtrlLookup(i);
                return true;
            }
        }
        return Cloud.fail(ctx, "MC-DSC-002: No device " + identifier);
    }

    public static synchronized boolean CtrlCheckFunction(long ctx, int index, int type) {
        Lan.Device d = device(ctx, index);
        return d != null && has(ctx, d, type);
    }

    public static synchronized boolean CtrlLogin(long ctx, int index, String username, String password) {
        Lan.Device d = device(ctx, index);
        if (d == null) return false;
        if (!d.adminUsername.equals(username) || !d.adminPassword.equals(password)) return Cloud.fail(ctx, "MC-DSC-004: Wrong device username or password");
        d.logins.add(ctx);
        return true;
    }

    public static synchronized boolean CtrlBrandingGet(long ctx, int index, FrontendDiscoveryCtrlBrandingGetCb cb) {
        Lan.Device d = open(ctx, index, 0);
        if (d != null) cb.onCtrlBrandingGet(d.branding);
        return d != null;
    }

    public static synchronized boolean CtrlNameGet(long ctx, int index, FrontendDiscoveryCtrlNameGetCb cb) {
        Lan.Device d = open(ctx, index, 0);
        if (d != null) cb.onCtrlNameGet(d.live.name);
        return d != null;
    }

    public static synchronized boolean CtrlNameSet(long ctx, int index, String name) {
        Lan.Device d = open(ctx, index, 0);
        if (d != null) d.live.name = name;
        return d != null;
    }

    public static synchronized boolean CtrlIpV4Get(long ctx, int index, FrontendDiscoveryCtrlIpV4GetCb cb) {
        Lan.Device d = open(ctx, index, Lan.FN_IPV4);
        if (d != null) cb.onCtrlIpV4Get(d.live.port, d.live.dhcp, d.live.ip, d.live.mask, d.live.gateway, d.live.dns);
        return d != null;
    }

    public static synchronized boolean CtrlIpV4Set(long ctx, int index, int port, boolean dhcp, String ip, String mask, String gateway, String dns) {
        Lan.Device d = open(ctx, index, Lan.FN_IPV4);
        if (d == null) return false;
        d.live.port = port;
        d.live.dhcp = dhcp;
        d.live.ip = ip;
        d.live.mask = mask;
        d.live.gateway = gateway;
        d.live.dns = dns;
        return true;
    }

    public static synchronized boolean CtrlWifiScan(long ctx, int index, FrontendDiscoveryCtrlWifiScanCb cb) {
        Lan.Device d = open(ctx, index, Lan.FN_WIFI);
        if (d == null) return false;
        for (Lan.Network n : d.networks) cb.onCtrlWifiScan(n.bssid(), n.ssid(), n.security());
        return true;
    }

    public static synchronized boolean CtrlWifiGet(long ctx, int index, FrontendDiscoveryCtrlWifiGetCb cb) {
        Lan.Device d = open(ctx, index, Lan.FN_WIFI);
        if (d != null) cb.onCtrlWifiGet(d.live.wifiEnabled, d.live.wifiSsid, d.live.wifiRegion, d.live.wifiSecurity);
        return d != null;
    }

    public static synchronized boolean CtrlWifiSet(long ctx, int index, boolean enabled, String ssid, int region, int security, String key) {
        Lan.Device d = open(ctx, index, Lan.FN_WIFI);
        if (d == null) return false;
        if (enabled && d.networks.stream().noneMatch(n -> n.ssid().equals(ssid))) return Cloud.fail(ctx, "MC-DSC-006: No Wi-Fi network " + ssid + " in range");
        d.live.wifiEnabled = enabled;
        d.live.wifiSsid = ssid;
        d.live.wifiRegion = region;
        d.live.wifiSecurity = security;
        d.live.wifiKey = key;
        return true;
    }

    public static synchronized boolean CtrlMegraCloudGet(long ctx, int index, FrontendDiscoveryCtrlMegraCloudGetCb cb) {
        Lan.Device d = open(ctx, index, Lan.FN_CLOUD);
        if (d == null) return false;
        Lan.Settings s = d.live;
        cb.onCtrlMegraCloudGet(s.cloudEnabled, s.cloudAdminUsername, s.endpointUsername, d.className, d.license, "http://" + s.ip + ":" + s.port + "/probe", s.probeMarker);
        return true;
    }

    public static synchronized boolean CtrlMegraCloudSet(long ctx, int index, boolean enabled, String adminUsername, String endpointUsername, String endpointPassword, String endpointSsoSecretKey, String probeMarker) {
        Lan.Device d = open(ctx, index, Lan.FN_CLOUD);
        if (d == null) return false;
        d.live.cloudEnabled = enabled;
        d.live.cloudAdminUsername = adminUsername;
        d.live.endpointUsername = endpointUsername;
        d.live.endpointPassword = endpointPassword;
        d.live.endpointSsoSecretKey = endpointSsoSecretKey;
        d.live.probeMarker = probeMarker;
        return true;
    }

    public static synchronized boolean CtrlDdnsGet(long ctx, int index, FrontendDiscoveryCtrlDdnsGetCb cb) {
        Lan.Device d = open(ctx, index, Lan.FN_DDNS);
        if (d != null) cb.onCtrlDdnsGet(d.live.ddnsEnabled, d.live.ddnsUsername, d.live.ddnsDomain);
        return d != null;
    }

    public static synchronized boolean CtrlDdnsSet(long ctx, int index, boolean enabled, String username, String password, String domain) {
        Lan.Device d = open(ctx, index, Lan.FN_DDNS);
        if (d == null) return false;
        d.live.ddnsEnabled = enabled;
        d.live.ddnsUsername = username;
        d.live.ddnsPassword = password;
        d.live.ddnsDomain = domain;
        return true;
    }

    public static synchronized boolean CtrlCustomGet(long ctx, int index, FrontendDiscoveryCtrlCustomGetCb cb) {
        Lan.Device d = open(ctx, index, Lan.FN_CUSTOM);
        if (d != null) cb.onCtrlCustomGet(d.live.customData);
        return d != null;
    }

    public static synchronized boolean CtrlCustomSet(long ctx, int index, String customData) {
        Lan.Device d = open(ctx, index, Lan.FN_CUSTOM);
        if (d != null) d.live.customData = customData;
        return d != null;
    }

    public static synchronized boolean CtrlFirmwareSystemGet(long ctx, int index, FrontendDiscoveryCtrlFirmwareSystemGetCb cb) {
        Lan.Device d = open(ctx, index, Lan.FN_FIRMWARE_SYSTEM);
        if (d != null) cb.onCtrlFirmwareSystemGet(d.firmwareSystem);
        return d != null;
    }

    public static synchronized boolean CtrlFirmwareSystemSet(long ctx, int index, byte[] data) {
        Lan.Device d = open(ctx, index, Lan.FN_FIRMWARE_SYSTEM);
        if (d != null) d.firmwareSystem++;
        return d != null;
    }

    public static synchronized boolean CtrlFirmwareUserInterfaceGet(long ctx, int index, FrontendDiscoveryCtrlFirmwareUserInterfaceGetCb cb) {
        Lan.Device d = open(ctx, index, Lan.FN_FIRMWARE_USER_INTERFACE);
        if (d != null) cb.onCtrlFirmwareUserInterfaceGet(d.firmwareUserInterface);
        return d != null;
    }

    public static synchronized boolean CtrlFirmwareUserInterfaceSet(long ctx, int index, byte[] data) {
        Lan.Device d = open(ctx, index, Lan.FN_FIRMWARE_USER_INTERFACE);
        if (d != null) d.firmwareUserInterface++;
        return d != null;
    }

    public static synchronized boolean CtrlActionCommit(long ctx, int index) {
        Lan.Device d = open(ctx, index, 0);
        if (d != null) d.saved = d.live.copy();
        return d != null;
    }

    public static synchronized boolean CtrlActionReboot(long ctx, int index) {
        Lan.Device d = open(ctx, index, 0);
        if (d == null) return false;
        d.live = d.saved.copy();
        d.logins.clear();
        return true;
    }

    public static synchronized boolean CtrlActionReset(long ctx, int index) {
        Lan.Device d = open(ctx, index, 0);
        if (d == null) return false;
        d.saved = d.defaults.copy();
        d.live = d.defaults.copy();
        d.logins.clear();
        return true;
    }

    private static boolean module(long ctx, int type, boolean enabled) {
        if (!Cloud.valid(ctx)) return false;
        if (type < 1 || type > MODULES.length) return Cloud.fail(ctx, "MC-DSC-001: Unknown module " + type);
        _modules.get(ctx)[type - 1] = enabled;
        return true;
    }

    private static boolean seen(long ctx, Lan.Device d) {
        return _modules.get(ctx)[d.type - 1];
    }

    private static boolean has(long ctx, Lan.Device d, int function) {
        return d.functions.contains(function) || Cloud.fail(ctx, "MC-DSC-003: Function " + function + " not supported by " + d.identifier);
    }

    /** The device at index if the context sees it, else null with the error set. */
    private static Lan.Device device(long ctx, int index) {
        if (!Cloud.valid(ctx)) return null;
        if (index >= 0 && index < Lan.DEVICES.size() && seen(ctx, Lan.DEVICES.get(index))) return Lan.DEVICES.get(index);
        Cloud.fail(ctx, "MC-DSC-002: No device at index " + index);
        return null;
    }

    /** The device at index if the context is logged in to it and it has the function (0: none needed), else null with the error set. */
    private static Lan.Device open(long ctx, int index, int function) {
        Lan.Device d = device(ctx, index);
        if (d == null) return null;
        if (!d.logins.contains(ctx)) {
            Cloud.fail(ctx, "MC-DSC-005: Not logged in to " + d.identifier);
            return null;
        }
        return function == 0 || has(ctx, d, function) ? d : null;
    }
}
