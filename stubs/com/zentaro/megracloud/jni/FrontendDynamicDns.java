package com.zentaro.megracloud.jni;

// Stand-in for the native dynamic DNS frontend (the real one is a native library talking to the DDNS service).

/**
 * Stand-in for the native frontend of dynamic DNS and the DDNS service behind it: a domain resolves
 * to the address of the device on the local network (Lan) whose live DDNS settings are enabled and
 * name that domain (set through FrontendDiscovery.CtrlDdnsSet).
 */
public final class FrontendDynamicDns {
    private FrontendDynamicDns() {
    }

    public static synchronized long UpdInit(boolean production) {
        return Cloud.init(production);
    }

    public static synchronized void UpdDestroy(long ctx) {
        Cloud.destroy(ctx);
    }

    public static synchronized String UpdError(long ctx) {
        return Cloud.error(ctx);
    }

    public static synchronized boolean UpdLookup(long ctx, String domain, FrontendDynamicDnsUpdLookupCb cb) {
        if (!Cloud.valid(ctx)) return false;
        String address = null;
        // The devices change under FrontendDiscovery's lock.
        synchronized (FrontendDiscovery.class) {
            for (Lan.Device d : Lan.DEVICES) {
                if (d.live.ddnsEnabled && d.live.ddnsDomain.equalsIgnoreCase(domain)) address = d.live.ip;
            }
        }
        if (address == null) return Cloud.fail(ctx, "MC-DNS-001: No device registered under " + domain);
        cb.onUpdLookup(address);
        return true;
    }
}
