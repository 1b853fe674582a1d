package com.zentaro.megracloud.jni;

// Stand-in for the native frontend's callback interface of Recorder's CtrlLookupHlsPlaylist (the real one is a native library).

public interface FrontendRecorderCtrlLookupHlsPlaylistCb {
    void onCtrlLookupHlsPlaylist(String url);
}
