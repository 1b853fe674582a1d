package com.zentaro.megracloud.jni;

// Stand-in for the devices on the local network that discovery finds: plain objects in memory, no
// sockets. The addresses they hold are text from the documentation ranges, never contacted.

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The simulated devices, in a fixed order: a device's index in DEVICES is its search index.
 * FrontendDiscovery changes them and FrontendDynamicDns reads them, both under FrontendDiscovery's
 * lock.
 */
final class Lan {
    /** The functions that CtrlCheckFunction takes; name, branding and the actions every device has. */
    static final int FN_IPV4 = 1, FN_WIFI = 2, FN_CLOUD = 3, FN_DDNS = 4, FN_CUSTOM = 5, FN_FIRMWARE_SYSTEM = 6, FN_FIRMWARE_USER_INTERFACE = 7;

    record Network(String bssid, String ssid, int security) {
    }

    /** A device's settings: a live set, the committed set and the factory defaults. */
    static final class Settings implements Cloneable {
        String name;
        int port;
        boolean dhcp;
        String ip, mask, gateway, dns;
        boolean wifiEnabled;
        String wifiSsid = "", wifiKey = "";
        int wifiRegion, wifiSecurity;
        boolean cloudEnabled;
        String cloudAdminUsername = "", endpointUsername = "", endpointPassword = "", endpointSsoSecretKey = "", probeMarker = "";
        boolean ddnsEnabled;
        String ddnsUsername = "", ddnsPassword = "", ddnsDomain = "";
        String customData = "";

        Settings copy() {
            try {
                return (Settings) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static final class Device {
        final String identifier;
        final int type;
        final int class_;
        final String className, license, branding, adminUsername, adminPassword;
        final Set<Integer> functions;
        final List<Network> networks;
        long firmwareSystem, firmwareUserInterface;
        final Settings defaults = new Settings();
        Settings saved, live;
        /** The contexts logged in to the device; a reboot or reset ends them. */
        final Set<Long> logins = new HashSet<>();

        Device(String identifier, int type, int class_, String className, String name, String adminPassword, String ip, Set<Integer> functions, List<Network> networks, String branding) {
            this.identifier = identifier;
            this.type = type;
            this.class_ = class_;
            this.className = className;
            this.license = "LIC-" + identifier;
            this.branding = branding;
            this.adminUsername = "admin";
            this.adminPassword = adminPassword;
            this.functions = functions;
            this.networks = networks;
            firmwareSystem = 100;
            firmwareUserInterface = functions.contains(FN_FIRMWARE_USER_INTERFACE) ? 100 : 0;
            defaults.name = name;
            defaults.port = 80;
            defaults.ip = ip;
            defaults.mask = "255.255.255.0";
            defaults.gateway = defaults.dns = ip.substring(0, ip.lastIndexOf('.')) + ".1";
            saved = defaults.copy();
            live = defaults.copy();
        }
    }

    /** Device type = the type of the discovery module that finds it (1 broadcast, 2 multicast). */
    static final List<Device> DEVICES = List.of(
            new Device("CAM-0001", 1, 1, "camera", "Camera", "cam0001", "192.0.2.10",
                    Set.of(FN_IPV4, FN_WIFI, FN_CLOUD, FN_DDNS, FN_CUSTOM, FN_FIRMWARE_SYSTEM, FN_FIRMWARE_USER_INTERFACE),
                    List.of(new Network("02:00:00:00:01:01", "HomeNet", 2), new Network("02:00:00:00:01:02", "Guest", 0)), "standard"),
            new Device("PLUG-0002", 2, 2, "plug", "Plug", "plug0002", "198.51.100.20",
                    Set.of(FN_IPV4, FN_WIFI, FN_CLOUD, FN_CUSTOM, FN_FIRMWARE_SYSTEM),
                    List.of(new Network("02:00:00:00:01:01", "HomeNet", 2)), "oem-blue"),
            new Device("CAM-0003", 1, 1, "camera", "Garden camera", "cam0003", "192.0.2.30",
                    Set.of(FN_IPV4, FN_WIFI, FN_CLOUD, FN_DDNS, FN_CUSTOM, FN_FIRMWARE_SYSTEM, FN_FIRMWARE_USER_INTERFACE),
                    List.of(new Network("02:00:00:00:03:01", "Garden", 2)), "standard"));

    private Lan() {
    }
}
