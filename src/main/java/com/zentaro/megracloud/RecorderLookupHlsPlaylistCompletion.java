package com.zentaro.megracloud;

/**
 * Called on the Handler's thread. error is null on success. url is null on failure.
 */
public interface RecorderLookupHlsPlaylistCompletion {
    public void onLookupHlsPlaylistCompletion(final String error, final String url);
}
