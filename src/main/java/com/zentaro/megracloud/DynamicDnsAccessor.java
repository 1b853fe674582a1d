/*
 * Resolves a device name to an address through a native dynamic DNS library on a background
 * thread, and reports the outcome to a Handler the caller chooses. deviceLookup checks its
 * arguments and queues a job on a single-thread executor. The job creates a native context if
 * there is none, runs the lookup with this object as callback, and reads the address that
 * onUpdLookup left in a shared field. The context is kept across jobs and destroyed in finalize
 * once the queue has drained.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendDynamicDns;
import com.zentaro.megracloud.jni.FrontendDynamicDnsUpdLookupCb;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DynamicDnsAccessor
    implements FrontendDynamicDnsUpdLookupCb
{
    /************************************************************************/
    /*                                                                      */
    /* DATA                                                                 */
    /*                                                                      */
    /************************************************************************/

    private boolean _production;
    /**
     * Runs one job at a time, so _ctx and _tempDeviceAddress are only ever used by one lookup at
     * once.
     */
    private ExecutorService _queue;
    /**
     * Native context handle; 0 means none exists yet, and login creates one on first use.
     */
    private long _ctx;
    /**
     * Written by onUpdLookup and reset to null before each lookup, so a lookup that reports no
     * address delivers null.
     */
    private String _tempDeviceAddress;

    /************************************************************************/
    /*                                                                      */
    /* CONSTRUCTION                                                         */
    /*                                                                      */
    /************************************************************************/

    public DynamicDnsAccessor(boolean production) {
        _production = production;
        _queue = Executors.newSingleThreadExecutor();
        _ctx = 0;
        _tempDeviceAddress = null;
    }

    /************************************************************************/
    /*                                                                      */
    /* PUBLIC METHODS                                                       */
    /*                                                                      */
    /************************************************************************/

    @Override protected void finalize() {
        // Stop taking jobs and wait, with no practical time limit, for queued lookups to finish,
        // so that no job still uses the context that cleanup destroys.
        _queue.shutdown();
        try {
            _queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupted wait only prints the trace, and cleanup still runs.
            e.printStackTrace();
        }
        cleanup();
    }

    /**
     * Throws NullPointerException on the caller's thread for any null argument before anything is
     * queued; the result arrives later through completion, run on target's thread.
     */
    public void deviceLookup(final String domain, final String parent, final Handler target, final DynamicDnsDeviceLookupCompletion completion) {
        if (domain == null) throw new NullPointerException();
        if (parent == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() { public void run() {
            handleDeviceLookup(domain, parent, target, completion);
        }});
    }

    /************************************************************************/
    /*                                                                      */
    /* PRIVATE METHODS                                                      */
    /*                                                                      */
    /************************************************************************/

    private void handleDeviceLookup(final String domain, final String parent, final Handler target, final DynamicDnsDeviceLookupCompletion completion) {
        // login fails only when UpdInit returned 0, so _ctx is still 0 here and getError yields
        // "Unknown error".
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() { completion.onDeviceLookupCompletion(error, null); }});
            cleanup();
            return;
        }

        String realDomain = domain;
        // A name with no dot is made relative to parent: "cam1" with parent "home.lan" becomes
        // "cam1.home.lan", while "cam1.lab" is used as it is.
        if (realDomain.indexOf('.') < 0) realDomain = realDomain + "." + parent;

        _tempDeviceAddress = null;
        // On failure the context is kept for the next job, and the error text is read from it.
        if (!FrontendDynamicDns.UpdLookup(_ctx, realDomain, this)) {
            final String error = getError();
            target.post(new Runnable() { public void run() { completion.onDeviceLookupCompletion(error, null); }});
            return;
        }

        // Copied into a final local because the next job resets the field while this posted
        // runnable may still be waiting.
        final String deviceAddress = _tempDeviceAddress;
        target.post(new Runnable() { public void run() { completion.onDeviceLookupCompletion(null, deviceAddress); }});
    }

    private void cleanup() {
        if (_ctx != 0) FrontendDynamicDns.UpdDestroy(_ctx);
        _ctx = 0;
    }

    private boolean login() {
        if (_ctx == 0) {
            _ctx = FrontendDynamicDns.UpdInit(_production);
            if (_ctx == 0) return false;
        }

        return true;
    }

    /**
     * Uses the native message for the current context; no context, or a null or empty message,
     * gives "Unknown error".
     */
    private String getError() {
        String text = "Unknown error";
        if (_ctx != 0) {
            final String error = FrontendDynamicDns.UpdError(_ctx);
            if (error != null && error.length() > 0) text = error;
        }
        return text;
    }

    /************************************************************************/
    /*                                                                      */
    /* 'FrontendDynamicDnsUpdLookupCb' IMPLEMENTATION                       */
    /*                                                                      */
    /************************************************************************/

    @Override public void onUpdLookup(final String deviceAddress) {
        // Only stores the address; handleDeviceLookup reads it once UpdLookup has returned.
        _tempDeviceAddress = deviceAddress;
    }
}
