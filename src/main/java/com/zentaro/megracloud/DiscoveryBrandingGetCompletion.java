package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. branding is null on failure.
 */
public interface DiscoveryBrandingGetCompletion {
    public void onBrandingGetCompletion(final String error, final String branding);
}
