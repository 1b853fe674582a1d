package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. port is 0, dhcp false and the strings
 * null on failure.
 */
public interface DiscoveryIpV4GetCompleton {
    public void onIpV4GetCompletion(final String error, final int port, final boolean dhcp, final String ip, final String mask, final String gateway, final String dns);
}
