/*
 * Wraps a native power-plug control library behind an asynchronous API that Android code calls
 * from any thread. Each public method checks its arguments on the calling thread and then submits
 * a task to a single-thread executor, so every handle* method runs one at a time on one worker
 * thread. That serialization lets the handlers share the native context _ctx and the _temp* fields
 * without locks. A handler logs in lazily through login() and calls one FrontendPowerPlug.Ctrl*
 * function, passing this object as the callback. The native side pushes results or requests items
 * through the on* callbacks, and the handler posts the outcome to the caller's Handler as an error
 * string or null plus the results. Call setCredentials before the first operation that logs in;
 * logout and a change of credentials both destroy the context so the next call logs in again.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendPowerPlug;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlAuxModelGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlAuxTimeZoneGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlDeviceCreateCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlDeviceGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupAssignmentGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupAssignmentSetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupCreateCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupScheduleGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupScheduleSetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlGroupSettingsGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlSocketAssignmentGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlSocketAssignmentSetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlSocketGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlSocketScheduleGetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlSocketScheduleSetCb;
import com.zentaro.megracloud.jni.FrontendPowerPlugCtrlSocketSettingsGetCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implementing every callback interface lets this one object be passed to each native call. Each
 * on* method writes only into the _temp* field owned by the handler that started that call. No two
 * handlers run at once, so a callback can't land in another operation's fields.
 */
public class PowerPlugAccessor implements FrontendPowerPlugCtrlDeviceCreateCb, FrontendPowerPlugCtrlDeviceGetCb, FrontendPowerPlugCtrlSocketGetCb, FrontendPowerPlugCtrlSocketSettingsGetCb, FrontendPowerPlugCtrlSocketScheduleSetCb, FrontendPowerPlugCtrlSocketScheduleGetCb, FrontendPowerPlugCtrlSocketAssignmentSetCb, FrontendPowerPlugCtrlSocketAssignmentGetCb, FrontendPowerPlugCtrlGroupCreateCb, FrontendPowerPlugCtrlGroupGetCb, FrontendPowerPlugCtrlGroupSettingsGetCb, FrontendPowerPlugCtrlGroupScheduleSetCb, FrontendPowerPlugCtrlGroupScheduleGetCb, FrontendPowerPlugCtrlGroupAssignmentSetCb, FrontendPowerPlugCtrlGroupAssignmentGetCb, FrontendPowerPlugCtrlAuxModelGetCb, FrontendPowerPlugCtrlAuxTimeZoneGetCb {

    /**
     * Passed unchanged to CtrlInit every time a new native context is created. The value is fixed
     * for the object's lifetime, so each re-login after cleanup initializes the same mode.
     */
    private boolean _production;
    /**
     * A single worker thread runs the tasks one by one in submission order. If a caller queues
     * setCredentials and then deviceGet, the credentials are stored before deviceGet's login()
     * reads them.
     */
    private ExecutorService _queue;

    /**
     * Handle of the native context, where 0 means there is none. login() treats any nonzero value
     * as a live, logged-in session and reuses it without contacting the service again. Every path
     * that must force a new login therefore resets it to 0 through cleanup().
     */
    private long _ctx;

    /**
     * Creates the worker thread at once but no native context; the first queued operation that
     * needs the service creates the context through login().
     */
    public PowerPlugAccessor(boolean production) {
        _production = production;
        _queue = Executors.newSingleThreadExecutor();

        // Zero here makes the first login() call run CtrlInit instead of reusing a context.
        _ctx = 0;

        // Both stay null until setCredentials runs on the worker. handleSetCredentials compares
        // the new values against these: "a".equals(null) is false, so the first credentials are
        // always stored and cleanup() runs on the empty context as a no-op.
        _username = null;
        _password = null;

        // Each result field starts out null. The handler for an operation sets or allocates its
        // field before its native call, and the matching callback fills it.
        _tempHandle = null;
        _tempSecretKey = null;
        _tempSubAddresses = null;
        _tempDeviceList = null;

        _tempSocketList = null;
        _tempSocketTimeZone = null;
        _tempSocketProfilePicture = null;
        _tempSocketScheduleList = null;
        _tempGroupSubAddresses = null;

        _tempSubAddress = null;
        _tempGroupList = null;
        _tempGroupTimeZone = null;
        _tempGroupProfilePicture = null;
        _tempGroupScheduleList = null;
        _tempSocketSubAddresses = null;

        _tempAuxModelList = null;
        _tempAuxTimeZoneList = null;
    }

    /**
     * Stops the executor from taking new tasks, then waits for the queued ones to finish before
     * destroying the native context. Because the worker has ended by then, cleanup() runs on the
     * finalizer thread without a handler touching _ctx at the same time.
     */
    @Override
    protected void finalize() {
        _queue.shutdown();

        try {
            // With Long.MAX_VALUE seconds the wait has in effect no time limit, so finalization
            // blocks until the queued handlers have run.
            _queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // If the wait is interrupted, the stack trace is printed and the method still goes on
            // to cleanup().
            e.printStackTrace();
        }

        cleanup();
    }

    // ***
    // *** API methods
    // ***
    // *** Scenario:
    // ***   1.   Set credentials username & password           (not submitted to service)
    // ***   2.   Login service with credentials                (actual service login on first method indirectly referenced)
    // ***   3.   Perform modifications and reads
    // ***   4.   Service logout / cleanup

    // Set credentials to be used for login
    public void setCredentials(final String username, final String password) {
        // Null checks run on the caller's thread, so a missing credential throws at once instead
        // of failing later inside the worker task.
        if (username == null) { throw new NullPointerException(); }
        if (password == null) { throw new NullPointerException(); }

        // Only queues the change: the credentials take effect when the worker reaches this task,
        // after every operation submitted earlier.
        _queue.submit(new Runnable() { public void run() { handleSetCredentials(username, password); } });
    }

    // Login service for access
    public void login(final Handler target, final PowerPlugLoginCompletion completion) {
        // Both the Handler and the completion are required, because the result is always delivered
        // by posting to that Handler.
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        // The completion later runs on the Handler's thread, not on the worker thread and not on
        // the caller's thread.
        _queue.submit(new Runnable() { public void run() { handleLogin(target, completion); } });
    }

    // Logout from service
    public void logout(final Handler target, final PowerPlugLogoutCompletion completion) {
        // Same argument rules as login: target and completion must not be null.
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        // Logout is queued like any other operation, so tasks submitted before it still run with
        // the current session.
        _queue.submit(new Runnable() { public void run() { handleLogout(target, completion); } });
    }

    /**
     * All five arguments are required. On success the completion receives the handle, secret key
     * and sub-addresses the native side reported through onCtrlDeviceCreate.
     */
    public void deviceCreate(final String name, final String mac, final String identifierModel, final Handler target, final PowerPlugDeviceCreateCompletion completion) {
        if (name == null) { throw new NullPointerException(); }
        if (mac == null) { throw new NullPointerException(); }
        if (identifierModel == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        // Like every public method, this returns at once; the outcome arrives only through
        // completion on target's thread.
        _queue.submit(new Runnable() { public void run() { handleDeviceCreate(name, mac, identifierModel, target, completion); } });
    }

    /**
     * Latitude and longitude are plain ints and go to CtrlDeviceUpdate unchanged, so any scaling
     * must be done by the caller.
     */
    public void deviceUpdate(final String handle, final int latitude, final int longitude, final Handler target, final PowerPlugDeviceUpdateCompletion completion) {
        if (handle == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleDeviceUpdate(handle, latitude, longitude, target, completion); } });
    }

    public void deviceDelete(final String handle, final Handler target, final PowerPlugDeviceDeleteCompletion completion) {
        if (handle == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleDeviceDelete(handle, target, completion); } });
    }

    /**
     * filterByHandle is not checked, so a null filter is passed to CtrlDeviceGet as is.
     */
    public void deviceGet(final String filterByHandle, final Handler target, final PowerPlugDeviceGetCompletion completion) {
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleDeviceGet(filterByHandle, target, completion); } });
    }

    /**
     * Sub-address and new name are both required; the completion gets only an error or null.
     */
    public void socketUpdate(final String subAddress, final String name, final Handler target, final PowerPlugSocketUpdateCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (name == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleSocketUpdate(subAddress, name, target, completion); } });
    }

    /**
     * Neither filter is checked, so either can be null when handed to CtrlSocketGet.
     */
    public void socketGet(final String filterBySubAddress, final String filterByName, final Handler target, final PowerPlugSocketGetCompletion completion) {
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleSocketGet(filterBySubAddress, filterByName, target, completion); } });
    }

    /**
     * profilePicture is required but timeZone is not checked, so a null timeZone reaches
     * CtrlSocketSettingsSet unchanged.
     */
    public void socketSettingsSet(final String subAddress, final String timeZone, final String profilePicture, final Handler target, final PowerPlugSocketSettingsSetCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (profilePicture == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleSocketSettingsSet(subAddress, timeZone, profilePicture, target, completion); } });
    }

    /**
     * On success the completion receives the time zone and profile picture that
     * onCtrlSocketSettingsGet stored.
     */
    public void socketSettingsGet(final String subAddress, final Handler target, final PowerPlugSocketSettingsGetCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleSocketSettingsGet(subAddress, target, completion); } });
    }

    /**
     * The list is not copied: handleSocketScheduleSet stores this same reference and reads it
     * later while the native call asks for items. A caller must not change the list until the
     * completion has run.
     */
    public void socketScheduleSet(final String subAddress, final ArrayList<PowerPlugSocketScheduleItem> schedule, final Handler target, final PowerPlugSocketScheduleSetCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (schedule == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleSocketScheduleSet(subAddress, schedule, target, completion); } });
    }

    public void socketScheduleGet(final String subAddress, final Handler target, final PowerPlugSocketScheduleGetCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleSocketScheduleGet(subAddress, target, completion); } });
    }

    /**
     * As with schedules, the list of group sub-addresses is stored by reference and read on the
     * worker during the native call, so it must stay unchanged until the completion runs.
     */
    public void socketAssignmentSet(final String subAddress, final ArrayList<String> groupSubAddresses, final Handler target, final PowerPlugSocketAssignmentSetCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (groupSubAddresses == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleSocketAssignmentSet(subAddress, groupSubAddresses, target, completion); } });
    }

    /**
     * On success the completion gets the list of group sub-addresses gathered by
     * onCtrlSocketAssignmentGet, which is empty if the native side reported none.
     */
    public void socketAssignmentGet(final String subAddress, final Handler target, final PowerPlugSocketAssignmentGetCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleSocketAssignmentGet(subAddress, target, completion); } });
    }

    /**
     * requestedPower is passed to CtrlSocketControl as the desired on/off state of the socket at
     * subAddress.
     */
    public void socketControl(final String subAddress, final boolean requestedPower, final Handler target, final PowerPlugSocketControlCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleSocketControl(subAddress, requestedPower, target, completion); } });
    }

    /**
     * On success the completion receives the sub-address that onCtrlGroupCreate stored for the new
     * group.
     */
    public void groupCreate(final String name, final Handler target, final PowerPlugGroupCreateCompletion completion) {
        if (name == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleGroupCreate(name, target, completion); } });
    }

    /**
     * Renames the group identified by subAddress; both values are required.
     */
    public void groupUpdate(final String subAddress, final String name, final Handler target, final PowerPlugGroupUpdateCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (name == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleGroupUpdate(subAddress, name, target, completion); } });
    }

    /**
     * Only the group sub-address is needed; the completion reports an error or null.
     */
    public void groupDelete(final String subAddress, final Handler target, final PowerPlugGroupDeleteCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleGroupDelete(subAddress, target, completion); } });
    }

    /**
     * Either filter may be null; both go to CtrlGroupGet unchanged.
     */
    public void groupGet(final String filterBySubAddress, final String filterByName, final Handler target, final PowerPlugGroupGetCompletion completion) {
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleGroupGet(filterBySubAddress, filterByName, target, completion); } });
    }

    /**
     * As for sockets, profilePicture must not be null while timeZone is passed through without a
     * check.
     */
    public void groupSettingsSet(final String subAddress, final String timeZone, final String profilePicture, final Handler target, final PowerPlugGroupSettingsSetCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (profilePicture == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleGroupSettingsSet(subAddress, timeZone, profilePicture, target, completion); } });
    }

    /**
     * On success the completion receives the group's time zone and profile picture as set by
     * onCtrlGroupSettingsGet.
     */
    public void groupSettingsGet(final String subAddress, final Handler target, final PowerPlugGroupSettingsGetCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleGroupSettingsGet(subAddress, target, completion); } });
    }

    /**
     * The schedule list is kept by reference and read on the worker during the native call, so it
     * must not change until the completion runs.
     */
    public void groupScheduleSet(final String subAddress, final ArrayList<PowerPlugGroupScheduleItem> schedule, final Handler target, final PowerPlugGroupScheduleSetCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (schedule == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleGroupScheduleSet(subAddress, schedule, target, completion); } });
    }

    /**
     * On success the completion gets the list of schedule entries that onCtrlGroupScheduleGet
     * appended.
     */
    public void groupScheduleGet(final String subAddress, final Handler target, final PowerPlugGroupScheduleGetCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleGroupScheduleGet(subAddress, target, completion); } });
    }

    /**
     * socketSubAddresses is kept by reference and fed item by item to the native side in
     * onCtrlGroupAssignmentSet.
     */
    public void groupAssignmentSet(final String subAddress, final ArrayList<String> socketSubAddresses, final Handler target, final PowerPlugGroupAssignmentSetCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (socketSubAddresses == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleGroupAssignmentSet(subAddress, socketSubAddresses, target, completion); } });
    }

    /**
     * On success the completion receives the socket sub-addresses collected by
     * onCtrlGroupAssignmentGet.
     */
    public void groupAssignmentGet(final String subAddress, final Handler target, final PowerPlugGroupAssignmentGetCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleGroupAssignmentGet(subAddress, target, completion); } });
    }

    /**
     * requestedPower is handed to CtrlGroupControl for the group identified by subAddress.
     */
    public void groupControl(final String subAddress, final boolean requestedPower, final Handler target, final PowerPlugGroupControlCompletion completion) {
        if (subAddress == null) { throw new NullPointerException(); }
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleGroupControl(subAddress, requestedPower, target, completion); } });
    }

    /**
     * Takes no filter; on success the completion receives every model item that onCtrlAuxModelGet
     * reported.
     */
    public void auxModelGet(final Handler target, final PowerPlugAuxModelGetCompletion completion) {
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleAuxModelGet(target, completion); } });
    }

    /**
     * On success the completion receives one item per time-zone name the native side reported.
     */
    public void auxTimeZoneGet(final Handler target, final PowerPlugAuxTimeZoneGetCompletion completion) {
        if (target == null) { throw new NullPointerException(); }
        if (completion == null) { throw new NullPointerException(); }

        _queue.submit(new Runnable() { public void run() { handleAuxTimeZoneGet(target, completion); } });
    }

    // ***
    // *** Private methods
    // ***
    // Must be called on self-queue - to serialize all internal operations!
    //

    private String _username;
    /**
     * The pair the next login() passes to CtrlLogin; they are read and written only on the worker
     * thread.
     */
    private String _password;

    /**
     * Changing either value destroys the context, because the live session was logged in with the
     * old pair. Setting the same pair again changes nothing and keeps the session: after
     * setCredentials("u","p") twice, the second call runs no cleanup.
     */
    private void handleSetCredentials(final String username, final String password) {
        if ((!username.equals(_username)) || (!password.equals(_password))) {
            cleanup(); // Context is associated with credentials during initialization

            _username = username;
            _password = password;
        }
    }

    /**
     * Unlike the other handlers, an explicit login first destroys any existing context. login()
     * then really contacts the service with the current credentials instead of reusing an earlier
     * session.
     */
    private void handleLogin(final Handler target, final PowerPlugLoginCompletion completion) {
        cleanup(); // ensure no active context before login

        boolean loginOK = login();

        if (!loginOK) {
            // The error must be read before cleanup(), because getError() asks the still-live
            // context for its message; after cleanup() it could only return "Unknown error". If
            // CtrlInit itself returned 0, the message is "Unknown error" anyway.
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onLoginCompletion(error); } });

            // Destroying the context after a failed login makes the next operation run CtrlInit
            // and CtrlLogin again instead of treating the failed context as a session.
            cleanup(); // ensure no context associated with invalid credentials
        } else {
            // A null error is how every completion in this class signals success.
            target.post(new Runnable() { @Override public void run() { completion.onLoginCompletion(null); } });
        }
    }

    /**
     * Logout only destroys the native context through cleanup(); no other native call is made
     * here. The completion is always posted with null, so it can't report a failure.
     */
    private void handleLogout(final Handler target, final PowerPlugLogoutCompletion completion) {
        cleanup();
        target.post(new Runnable() { @Override public void run() { completion.onLogoutCompletion(null); } });
    }

    /**
     * Result fields for device operations, written by the callbacks while a native call runs and
     * copied out by the handler right after the call returns.
     */
    private String _tempHandle;
    private String _tempSecretKey;
    private String _tempSubAddresses;
    private ArrayList<PowerPlugDeviceItem> _tempDeviceList;

    /**
     * Fields for socket operations. _tempSocketScheduleList and _tempGroupSubAddresses serve both
     * directions: set handlers put the caller's list here for the callback to read, and get
     * handlers put a fresh list here for the callback to fill.
     */
    private ArrayList<PowerPlugSocketItem> _tempSocketList;
    private String _tempSocketTimeZone;
    private String _tempSocketProfilePicture;
    private ArrayList<PowerPlugSocketScheduleItem> _tempSocketScheduleList;
    private ArrayList<String> _tempGroupSubAddresses;

    /**
     * Fields for group operations; _tempGroupScheduleList and _tempSocketSubAddresses are shared
     * between set and get in the same way as their socket counterparts.
     */
    private String _tempSubAddress;
    private ArrayList<PowerPlugGroupItem> _tempGroupList;
    private String _tempGroupTimeZone;
    private String _tempGroupProfilePicture;
    private ArrayList<PowerPlugGroupScheduleItem> _tempGroupScheduleList;
    private ArrayList<String> _tempSocketSubAddresses;

    /**
     * Lists filled by the two aux lookups, each allocated fresh by its handler before the native
     * call.
     */
    private ArrayList<PowerPlugAuxModelItem> _tempAuxModelList;
    private ArrayList<PowerPlugAuxTimeZoneItem> _tempAuxTimeZoneList;


    /**
     * Every handler below follows this pattern. login() reuses or creates the session. A failed
     * login reports the error and destroys the context so the next call retries. Otherwise the
     * handler prepares its _temp* field, calls the native function and reports either getError()
     * or the collected results. A failing native call after a good login does not destroy the
     * context, so the session stays for later calls.
     */
    private void handleDeviceCreate(final String name, final String mac, final String identifierModel, final Handler target, final PowerPlugDeviceCreateCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            // The three result slots are null on failure, so callers must check the error before
            // using them.
            target.post(new Runnable() { @Override public void run() { completion.onDeviceCreateCompletion(error, null, null, null); } });

            cleanup(); // failed login?
        } else {
            // Resetting the three fields keeps results from an earlier create from being reported
            // if onCtrlDeviceCreate is not called this time; in that case the completion gets
            // nulls with a null error.
            _tempHandle = null;
            _tempSecretKey = null;
            _tempSubAddresses = null;

            // Passing this object as the callback routes the native result into
            // onCtrlDeviceCreate. The handler reads the fields right after the call returns, so it
            // relies on the callback having run by then.
            boolean ok = FrontendPowerPlug.CtrlDeviceCreate(_ctx, name, mac, identifierModel, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onDeviceCreateCompletion(error, null, null, null); } });
            } else {
                // The values are copied into final locals because the posted Runnable runs later
                // on target's thread. By then the worker may already be overwriting the fields for
                // the next queued operation.
                final String handle = _tempHandle;
                final String secretKey = _tempSecretKey;
                final String subAddresses = _tempSubAddresses;

                target.post(new Runnable() { @Override public void run() { completion.onDeviceCreateCompletion(null, handle, secretKey, subAddresses); } });
            }
        }
    }

    /**
     * No callback is passed to CtrlDeviceUpdate, so the only result is the success flag.
     */
    private void handleDeviceUpdate(final  String handle, final int latitude, final int longitude, final Handler target, final PowerPlugDeviceUpdateCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onDeviceUpdateCompletion(error); } });

            cleanup(); // failed login?
        } else {
            // The handle is given to the native side as received from the caller, with no check
            // against known devices.
            boolean ok = FrontendPowerPlug.CtrlDeviceUpdate(_ctx, handle, latitude, longitude);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onDeviceUpdateCompletion(error); } });
            } else {
                target.post(new Runnable() { @Override public void run() { completion.onDeviceUpdateCompletion(null); } });
            }
        }
    }

    /**
     * Deletion reports only success or the native error text.
     */
    private void handleDeviceDelete(final String handle, final Handler target, final PowerPlugDeviceDeleteCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onDeviceDeleteCompletion(error); } });

            cleanup(); // failed login?
        } else {
            boolean ok = FrontendPowerPlug.CtrlDeviceDelete(_ctx, handle);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onDeviceDeleteCompletion(error); } });
            } else {
                target.post(new Runnable() { @Override public void run() { completion.onDeviceDeleteCompletion(null); } });
            }
        }
    }

    /**
     * Device listing; the native side calls onCtrlDeviceGet once per device it reports.
     */
    private void handleDeviceGet(final String filterByHandle, final Handler target, final PowerPlugDeviceGetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onDeviceGetCompletion(error, null); } });

            cleanup(); // failed login?
        } else {
            // A new list on each call means a list already handed to an earlier completion is
            // never appended to again. If the native side reports no devices, success delivers
            // this empty list rather than null.
            _tempDeviceList = new ArrayList<>();

            boolean ok = FrontendPowerPlug.CtrlDeviceGet(_ctx, filterByHandle, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onDeviceGetCompletion(error, null); } });
            } else {
                // The list object itself is passed to the completion; the next deviceGet allocates
                // a new one.
                final ArrayList<PowerPlugDeviceItem> deviceList = _tempDeviceList;
                target.post(new Runnable() { @Override public void run() { completion.onDeviceGetCompletion(null, deviceList); } });
            }
        }
    }

    /**
     * Renames a socket; no callback, so only success or the error is reported.
     */
    private void handleSocketUpdate(final String subAddress, final String name, final Handler target, final PowerPlugSocketUpdateCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onSocketUpdateCompletion(error); } });

            cleanup(); // failed login?
        } else {
            boolean ok = FrontendPowerPlug.CtrlSocketUpdate(_ctx, subAddress, name);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onSocketUpdateCompletion(error); } });
            } else {
                target.post(new Runnable() { @Override public void run() { completion.onSocketUpdateCompletion(null); } });
            }
        }
    }

    /**
     * Same listing pattern as handleDeviceGet: a fresh list that onCtrlSocketGet fills, once per
     * socket reported.
     */
    private void handleSocketGet(final String filterBySubAddress, final String filterByName, final Handler target, final PowerPlugSocketGetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onSocketGetCompletion(error, null); } });

            cleanup(); // failed login?
        } else {
            // Allocated fresh so that sockets from an earlier query don't show up in this result.
            _tempSocketList = new ArrayList<>();

            boolean ok = FrontendPowerPlug.CtrlSocketGet(_ctx, filterBySubAddress, filterByName, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onSocketGetCompletion(error, null); } });
            } else {
                final ArrayList<PowerPlugSocketItem> socketList = _tempSocketList;
                target.post(new Runnable() { @Override public void run() { completion.onSocketGetCompletion(null, socketList); } });
            }
        }
    }

    /**
     * Both settings go to the native call in one step; timeZone may be null since the public
     * method does not check it.
     */
    private void handleSocketSettingsSet(final String subAddress, final String timeZone, final String profilePicture, final Handler target, final PowerPlugSocketSettingsSetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onSocketSettingsSetCompletion(error); } });

            cleanup(); // failed login?
        } else {
            boolean ok = FrontendPowerPlug.CtrlSocketSettingsSet(_ctx, subAddress, timeZone, profilePicture);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onSocketSettingsSetCompletion(error); } });
            } else {
                target.post(new Runnable() { @Override public void run() { completion.onSocketSettingsSetCompletion(null); } });
            }
        }
    }

    /**
     * Reads the settings of one socket through onCtrlSocketSettingsGet.
     */
    private void handleSocketSettingsGet(final String subAddress, final Handler target, final PowerPlugSocketSettingsGetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onSocketSettingsGet(error, null, null); } });

            cleanup(); // failed login?
        } else {
            // Cleared first, so a success without a callback reports null for both values instead
            // of the previous socket's settings.
            _tempSocketTimeZone = null;
            _tempSocketProfilePicture = null;

            boolean ok = FrontendPowerPlug.CtrlSocketSettingsGet(_ctx, subAddress, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onSocketSettingsGet(error, null, null); } });
            } else {
                final String socketTimeZone = _tempSocketTimeZone;
                final String socketProfilePicture = _tempSocketProfilePicture;

                target.post(new Runnable() { @Override public void run() { completion.onSocketSettingsGet(null, socketTimeZone, socketProfilePicture); } });
            }
        }
    }

    /**
     * Writes a schedule the other way round from a get. This object is passed as callback, the
     * native side calls onCtrlSocketScheduleSet with a callback context, and that method pushes
     * each entry back through CtrlSocketScheduleSetOne.
     */
    private void handleSocketScheduleSet(final String subAddress, final ArrayList<PowerPlugSocketScheduleItem> schedule, final Handler target, final PowerPlugSocketScheduleSetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onSocketScheduleSet(error); } });

            cleanup(); // failed login?
        } else {
            // Placed where onCtrlSocketScheduleSet will read it during the native call; after a
            // failed login the field is not set.
            _tempSocketScheduleList = schedule;

            boolean ok = FrontendPowerPlug.CtrlSocketScheduleSet(_ctx, subAddress, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onSocketScheduleSet(error); } });
            } else {
                target.post(new Runnable() { @Override public void run() { completion.onSocketScheduleSet(null); } });
            }
        }
    }

    /**
     * Collects the schedule entries one by one through onCtrlSocketScheduleGet.
     */
    private void handleSocketScheduleGet(final String subAddress, final Handler target, final PowerPlugSocketScheduleGetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onSocketScheduleGet(error, null); } });

            cleanup(); // failed login?
        } else {
            // This replaces any list a previous schedule set left in the field, so the get
            // collects only the entries reported now.
            _tempSocketScheduleList = new ArrayList<>();

            boolean ok = FrontendPowerPlug.CtrlSocketScheduleGet(_ctx, subAddress, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onSocketScheduleGet(error, null); } });
            } else {
                final ArrayList<PowerPlugSocketScheduleItem> socketScheduleList = _tempSocketScheduleList;
                target.post(new Runnable() { @Override public void run() { completion.onSocketScheduleGet(null, socketScheduleList); } });
            }
        }
    }

    /**
     * Uses the same push model as schedule set: the caller's group sub-addresses are read inside
     * onCtrlSocketAssignmentSet and sent one per call.
     */
    private void handleSocketAssignmentSet(final String subAddress, final ArrayList<String> groupSubAddresses, final Handler target, final PowerPlugSocketAssignmentSetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onSocketAssignmentSet(error); } });

            cleanup(); // failed login?
        } else {
            // Shares this field with handleSocketAssignmentGet. That works only because the single
            // worker never runs the two handlers at the same time.
            _tempGroupSubAddresses = groupSubAddresses;

            boolean ok = FrontendPowerPlug.CtrlSocketAssignmentSet(_ctx, subAddress, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onSocketAssignmentSet(error); } });
            } else {
                target.post(new Runnable() { @Override public void run() { completion.onSocketAssignmentSet(null); } });
            }
        }
    }

    /**
     * Collects the groups a socket belongs to through onCtrlSocketAssignmentGet.
     */
    private void handleSocketAssignmentGet(final String subAddress, final Handler target, final PowerPlugSocketAssignmentGetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onSocketAssignmentGet(error, null); } });

            cleanup(); // failed login?
        } else {
            // A fresh empty list: on success with no assignments the completion gets an empty
            // list, not null.
            _tempGroupSubAddresses = new ArrayList<>();

            boolean ok = FrontendPowerPlug.CtrlSocketAssignmentGet(_ctx, subAddress, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onSocketAssignmentGet(error, null); } });
            } else {
                final ArrayList<String> groupSubAddresses = _tempGroupSubAddresses;
                target.post(new Runnable() { @Override public void run() { completion.onSocketAssignmentGet(null, groupSubAddresses); } });
            }
        }
    }

    /**
     * Switches one socket; the completion reports only whether the native call succeeded.
     */
    private void handleSocketControl(final String subAddress, final boolean requestedPower, final Handler target, final PowerPlugSocketControlCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onSocketControlCompletion(error); } });

            cleanup(); // failed login?
        } else {
            boolean ok = FrontendPowerPlug.CtrlSocketControl(_ctx, subAddress, requestedPower);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onSocketControlCompletion(error); } });
            } else {
                target.post(new Runnable() { @Override public void run() { completion.onSocketControlCompletion(null); } });
            }
        }
    }

    /**
     * Creates a group; the new sub-address comes back through onCtrlGroupCreate.
     */
    private void handleGroupCreate(final String name, final Handler target, final PowerPlugGroupCreateCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onGroupCreateCompletion(error, null); } });

            cleanup(); // failed login?
        } else {
            // Reset so that a success without a callback reports null instead of the sub-address
            // of an earlier create.
            _tempSubAddress = null;

            boolean ok = FrontendPowerPlug.CtrlGroupCreate(_ctx, name, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onGroupCreateCompletion(error, null); } });
            } else {
                final String subAddress = _tempSubAddress;
                target.post(new Runnable() { @Override public void run() { completion.onGroupCreateCompletion(null, subAddress); } });
            }
        }
    }

    /**
     * Renames a group; no callback is involved.
     */
    private void handleGroupUpdate(final String subAddress, final String name, final Handler target, final PowerPlugGroupUpdateCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onGroupUpdateCompletion(error); } });

            cleanup(); // failed login?
        } else {
            boolean ok = FrontendPowerPlug.CtrlGroupUpdate(_ctx, subAddress, name);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onGroupUpdateCompletion(error); } });
            } else {
                target.post(new Runnable() { @Override public void run() { completion.onGroupUpdateCompletion(null); } });
            }
        }
    }

    /**
     * Deletes by group sub-address; only success or the error is reported.
     */
    private void handleGroupDelete(final String subAddress, final Handler target, final PowerPlugGroupDeleteCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onGroupDeleteCompletion(error); } });

            cleanup(); // failed login?
        } else {
            boolean ok = FrontendPowerPlug.CtrlGroupDelete(_ctx, subAddress);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onGroupDeleteCompletion(error); } });
            } else {
                target.post(new Runnable() { @Override public void run() { completion.onGroupDeleteCompletion(null); } });
            }
        }
    }

    /**
     * Lists groups through onCtrlGroupGet, one call per group, using the same fresh-list rule as
     * the other get handlers.
     */
    private void handleGroupGet(final String filterBySubAddress, String filterByName, final Handler target, final PowerPlugGroupGetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onGroupGetCompletion(error, null); } });

            cleanup(); // failed login?
        } else {
            _tempGroupList = new ArrayList<>();

            boolean ok = FrontendPowerPlug.CtrlGroupGet(_ctx, filterBySubAddress, filterByName, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onGroupGetCompletion(error, null); } });
            } else {
                final ArrayList<PowerPlugGroupItem> groupList = _tempGroupList;
                target.post(new Runnable() { @Override public void run() { completion.onGroupGetCompletion(null, groupList); } });
            }
        }
    }

    /**
     * Mirrors handleSocketSettingsSet for a group, with no callback.
     */
    private void handleGroupSettingsSet(final String subAddress, final String timeZone, final String profilePicture, final Handler target, final PowerPlugGroupSettingsSetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onGroupSettingsSetCompletion(error); } });

            cleanup(); // failed login?
        } else {
            boolean ok = FrontendPowerPlug.CtrlGroupSettingsSet(_ctx, subAddress, timeZone, profilePicture);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onGroupSettingsSetCompletion(error); } });
            } else {
                target.post(new Runnable() { @Override public void run() { completion.onGroupSettingsSetCompletion(null); } });
            }
        }
    }

    /**
     * Reads group settings; both fields are cleared first so stale values from another group can't
     * be reported.
     */
    private void handleGroupSettingsGet(final String subAddress, final Handler target, final PowerPlugGroupSettingsGetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onGroupSettingsGetCompletion(error, null, null); } });

            cleanup(); // failed login?
        } else {
            _tempGroupTimeZone = null;
            _tempGroupProfilePicture = null;

            boolean ok = FrontendPowerPlug.CtrlGroupSettingsGet(_ctx, subAddress, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onGroupSettingsGetCompletion(error, null, null); } });
            } else {
                final String groupTimeZone = _tempGroupTimeZone;
                final String groupProfilePicture = _tempGroupProfilePicture;

                target.post(new Runnable() { @Override public void run() { completion.onGroupSettingsGetCompletion(null, groupTimeZone, groupProfilePicture); } });
            }
        }
    }

    /**
     * Push model as for sockets. onCtrlGroupScheduleSet reads the list stored below and hands each
     * entry to CtrlGroupScheduleSetOne.
     */
    private void handleGroupScheduleSet(final String subAddress, final ArrayList<PowerPlugGroupScheduleItem> schedule, Handler target, final PowerPlugGroupScheduleSetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onGroupScheduleSet(error); } });

            cleanup(); // failed login?
        } else {
            // Stored only after a good login, just before the native call that triggers the
            // callback.
            _tempGroupScheduleList = schedule;

            boolean ok = FrontendPowerPlug.CtrlGroupScheduleSet(_ctx, subAddress, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onGroupScheduleSet(error); } });
            } else {
                target.post(new Runnable() { @Override public void run() { completion.onGroupScheduleSet(null); } });
            }
        }
    }

    /**
     * Collects group schedule entries appended by onCtrlGroupScheduleGet.
     */
    private void handleGroupScheduleGet(final String subAddress, Handler target, final PowerPlugGroupScheduleGetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onGroupScheduleGet(error, null); } });

            cleanup(); // failed login?
        } else {
            // A fresh list replaces whatever the last group schedule set stored, so the get
            // collects only the entries reported now.
            _tempGroupScheduleList = new ArrayList<>();

            boolean ok = FrontendPowerPlug.CtrlGroupScheduleGet(_ctx, subAddress, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onGroupScheduleGet(error, null); } });
            } else {
                final ArrayList<PowerPlugGroupScheduleItem> groupScheduleList = _tempGroupScheduleList;
                target.post(new Runnable() { @Override public void run() { completion.onGroupScheduleGet(null, groupScheduleList); } });
            }
        }
    }

    /**
     * Sends the socket sub-addresses one per call from inside onCtrlGroupAssignmentSet.
     */
    private void handleGroupAssignmentSet(final String subAddress, final ArrayList<String> socketSubAddresses, final Handler target, final PowerPlugGroupAssignmentSetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onGroupAssignmentSet(error); } });

            cleanup(); // failed login?
        } else {
            // Shares the field with handleGroupAssignmentGet, which relies on the same
            // serialization on the worker.
            _tempSocketSubAddresses = socketSubAddresses;

            boolean ok = FrontendPowerPlug.CtrlGroupAssignmentSet(_ctx, subAddress, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onGroupAssignmentSet(error); } });
            } else {
                target.post(new Runnable() { @Override public void run() { completion.onGroupAssignmentSet(null); } });
            }
        }
    }

    /**
     * Collects the sockets assigned to a group through onCtrlGroupAssignmentGet.
     */
    private void handleGroupAssignmentGet(final String subAddress, final Handler target, final PowerPlugGroupAssignmentGetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onGroupAssignmentGet(error, null); } });

            cleanup(); // failed login?
        } else {
            // Empty list on success when the native side reports no sockets.
            _tempSocketSubAddresses = new ArrayList<>();

            boolean ok = FrontendPowerPlug.CtrlGroupAssignmentGet(_ctx, subAddress, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onGroupAssignmentGet(error, null); } });
            } else {
                final ArrayList<String> socketSubAddresses = _tempSocketSubAddresses;
                target.post(new Runnable() { @Override public void run() { completion.onGroupAssignmentGet(null, socketSubAddresses); } });
            }
        }
    }

    /**
     * Switches a whole group to requestedPower; only the success flag comes back.
     */
    private void handleGroupControl(final String subAddress, final boolean requestedPower, final Handler target, final PowerPlugGroupControlCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onGroupControlCompletion(error); } });

            cleanup(); // failed login?
        } else {
            boolean ok = FrontendPowerPlug.CtrlGroupControl(_ctx, subAddress, requestedPower);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onGroupControlCompletion(error); } });
            } else {
                target.post(new Runnable() { @Override public void run() { completion.onGroupControlCompletion(null); } });
            }
        }
    }

    /**
     * Lists models through onCtrlAuxModelGet. Like every operation here it needs a logged-in
     * session, since login() runs first.
     */
    private void handleAuxModelGet(final Handler target, final PowerPlugAuxModelGetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onAuxModelGetCompletion(error, null); } });

            cleanup(); // failed login?
        } else {
            // New list per call, so each completion owns its own list.
            _tempAuxModelList = new ArrayList<>();

            boolean ok = FrontendPowerPlug.CtrlAuxModelGet(_ctx, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onAuxModelGetCompletion(error, null); } });
            } else {
                final ArrayList<PowerPlugAuxModelItem> modelList = _tempAuxModelList;
                target.post(new Runnable() { @Override public void run() { completion.onAuxModelGetCompletion(null, modelList); } });
            }
        }
    }

    /**
     * Lists time zones through onCtrlAuxTimeZoneGet, one item per name.
     */
    private void handleAuxTimeZoneGet(final Handler target, final PowerPlugAuxTimeZoneGetCompletion completion) {
        boolean loginOK = login();

        if (!loginOK) {
            final String error = getError();
            target.post(new Runnable() { @Override public void run() { completion.onAuxTimeZoneGetCompletion(error, null); } });

            cleanup(); // failed login?
        } else {
            // Allocated fresh for the same reason as the model list.
            _tempAuxTimeZoneList = new ArrayList<>();

            boolean ok = FrontendPowerPlug.CtrlAuxTimeZoneGet(_ctx, PowerPlugAccessor.this);
            if (!ok) {
                final String error = getError();
                target.post(new Runnable() { @Override public void run() { completion.onAuxTimeZoneGetCompletion(error, null); } });
            } else {
                final ArrayList<PowerPlugAuxTimeZoneItem> timeZoneList = _tempAuxTimeZoneList;
                target.post(new Runnable() { @Override public void run() { completion.onAuxTimeZoneGetCompletion(null, timeZoneList); } });
            }
        }
    }

    /**
     * Can be called any number of times: with no context it only sets _ctx to 0 again, so handlers
     * and finalize can call it without tracking state.
     */
    private void cleanup() {
        if (_ctx != 0) {
            FrontendPowerPlug.CtrlDestroy(_ctx);
        }

        // Resetting to 0 is what makes the next login() create and log in a fresh context.
        _ctx = 0;
    }

    /**
     * Logs in lazily. If _ctx is nonzero, it returns true without contacting the service.
     * Otherwise it creates a context and logs in with the stored credentials. When CtrlInit
     * returns 0, the result is false and _ctx stays 0. When CtrlLogin fails, _ctx is left nonzero
     * so the caller can still read the error before calling cleanup().
     */
    private boolean login() {
        boolean result = false;

        if (_ctx != 0) {
            result = true;
        } else {
            // _production picks the mode the native context is created in; the same flag is used
            // on every re-login.
            _ctx = FrontendPowerPlug.CtrlInit(_production);
            if (_ctx != 0) {
                // The credentials are whatever handleSetCredentials last stored, or null if
                // setCredentials has not run yet.
                result = FrontendPowerPlug.CtrlLogin(_ctx, _username, _password);
            }
        }

        return result;
    }

    /**
     * Returns the native error text when a context exists and its message is non-empty. In every
     * other case, with no context or a null or empty message, it returns "Unknown error", so a
     * completion never receives a null error on a failure path.
     */
    private String getError() {
        String error = "Unknown error";

        if (_ctx != 0) {
            String tmp = FrontendPowerPlug.CtrlError(_ctx);
            // An empty string counts as no message: CtrlError returning "" still yields "Unknown
            // error".
            if ((tmp != null) && (tmp.length() > 0)) { error = tmp; }
        }

        return error;
    }

    // Java Implementation of FrontendPowerPlugCtrlDeviceCreateCb
    @Override
    public void onCtrlDeviceCreate(String handle, String secretKey, String subAddresses) {
        // Stores the three results of a device create; handleDeviceCreate copies them into final
        // locals as soon as CtrlDeviceCreate returns.
        _tempHandle = handle;
        _tempSecretKey = secretKey;
        _tempSubAddresses = subAddresses;
    }

    // Java Implementation of FrontendPowerPlugCtrlDeviceGetCb
    @Override
    public void onCtrlDeviceGet(String handle, String mac, String firmware, int latitude, int longitude, long dateCreated, long dateLastContact, String identifierModel) {
        // Appends to the list handleDeviceGet allocated just before the native call; each reported
        // device adds one item.
        _tempDeviceList.add(new PowerPlugDeviceItem(handle, mac, firmware, latitude, longitude, dateCreated, dateLastContact, identifierModel));
    }

    // Java Implementation of FrontendPowerPlugCtrlSocketGetCb
    @Override
    public void onCtrlSocketGet(String deviceHandle, String subAddress, String name, boolean requestedPower, boolean statusPower, int statusConsumption) {
        // One item per socket reported, appended to the list handleSocketGet allocated.
        _tempSocketList.add(new PowerPlugSocketItem(deviceHandle, subAddress, name, requestedPower, statusPower, statusConsumption));
    }

    // Java Implementation of FrontendPowerPlugCtrlSocketSettingsGetCb
    @Override
    public void onCtrlSocketSettingsGet(String timeZone, String profilePicture) {
        // Overwrites both fields that handleSocketSettingsGet cleared before the call. If the
        // native side calls this more than once, the last values win.
        _tempSocketTimeZone = timeZone;
        _tempSocketProfilePicture = profilePicture;
    }

    // Java Implementation of FrontendPowerPlugCtrlSocketScheduleSetCb
    @Override
    public void onCtrlSocketScheduleSet(long cbCtx) {
        // Walks the caller's schedule list that handleSocketScheduleSet stored and sends each
        // entry with the callback context cbCtx the native side supplied. A list of three entries
        // gives three CtrlSocketScheduleSetOne calls in list order; an empty list sends none.
        for (int i = 0; i < _tempSocketScheduleList.size(); i++) {
            PowerPlugSocketScheduleItem item = _tempSocketScheduleList.get(i);
            FrontendPowerPlug.CtrlSocketScheduleSetOne(cbCtx, item.getName(), item.getDays(), item.getTime(), item.getAction(), item.getType(), item.getDateFrom(), item.getDateTo());
        }
    }

    // Java Implementation of FrontendPowerPlugCtrlSocketScheduleGetCb
    @Override
    public void onCtrlSocketScheduleGet(String name, int days, int time, int action, int type, long dateFrom, long dateTo) {
        // Rebuilds each reported entry as a schedule item and appends it to the list
        // handleSocketScheduleGet allocated.
        _tempSocketScheduleList.add(new PowerPlugSocketScheduleItem(name, days, time, action, type, dateFrom, dateTo));
    }

    // Java Implementation of FrontendPowerPlugCtrlSocketAssignmentSetCb
    @Override
    public void onCtrlSocketAssignmentSet(long cbCtx) {
        // Sends each group sub-address from the caller's list in order, one
        // CtrlSocketAssignmentSetOne call per entry, all with the cbCtx passed in.
        for (int i = 0; i < _tempGroupSubAddresses.size(); i++) {
            String item = _tempGroupSubAddresses.get(i);
            FrontendPowerPlug.CtrlSocketAssignmentSetOne(cbCtx, item);
        }
    }

    // Java Implementation of FrontendPowerPlugCtrlSocketAssignmentGetCb
    @Override
    public void onCtrlSocketAssignmentGet(String groupSubAddress) {
        // Adds one group sub-address per callback to the list handleSocketAssignmentGet allocated.
        _tempGroupSubAddresses.add(groupSubAddress);
    }

    // Java Implementation of FrontendPowerPlugCtrlGroupCreateCb
    @Override
    public void onCtrlGroupCreate(String subAddress) {
        // Holds the new group's sub-address until handleGroupCreate copies it after
        // CtrlGroupCreate returns.
        _tempSubAddress = subAddress;
    }

    // Java Implementation of FrontendPowerPlugCtrlGroupGetCb
    @Override
    public void onCtrlGroupGet(String subAddress, String name, int requestedPowerOn, int requestedPowerOff, int statusPowerOn, int statusPowerOff, int statusConsumption) {
        // Each reported group, with its on/off counts and consumption figure as given, becomes one
        // item in the list handleGroupGet allocated.
        _tempGroupList.add(new PowerPlugGroupItem(subAddress, name, requestedPowerOn, requestedPowerOff, statusPowerOn, statusPowerOff, statusConsumption));
    }

    // Java Implementation of FrontendPowerPlugCtrlGroupSettingsGetCb
    @Override
    public void onCtrlGroupSettingsGet(String timeZone, String profilePicture) {
        // Overwrites the two fields handleGroupSettingsGet cleared; repeated calls leave the last
        // values.
        _tempGroupTimeZone = timeZone;
        _tempGroupProfilePicture = profilePicture;
    }

    // Java Implementation of FrontendPowerPlugCtrlGroupScheduleSetCb
    @Override
    public void onCtrlGroupScheduleSet(long cbCtx) {
        // Pushes each entry of the stored group schedule to the native side in list order, passing
        // the same cbCtx each time.
        for (int i = 0; i < _tempGroupScheduleList.size(); i++) {
            PowerPlugGroupScheduleItem item = _tempGroupScheduleList.get(i);
            FrontendPowerPlug.CtrlGroupScheduleSetOne(cbCtx, item.getName(), item.getDays(), item.getTime(), item.getAction(), item.getType(), item.getDateFrom(), item.getDateTo());
        }
    }

    // Java Implementation of FrontendPowerPlugCtrlGroupScheduleGetCb
    @Override
    public void onCtrlGroupScheduleGet(String name, int days, int time, int action, int type, long dateFrom, long dateTo) {
        // Appends one rebuilt entry per callback to the list handleGroupScheduleGet created.
        _tempGroupScheduleList.add(new PowerPlugGroupScheduleItem(name, days, time, action, type, dateFrom, dateTo));
    }

    // Java Implementation of FrontendPowerPlugCtrlGroupAssignmentSetCb
    @Override
    public void onCtrlGroupAssignmentSet(long cbCtx) {
        // Sends the caller's socket sub-addresses one per CtrlGroupAssignmentSetOne call, in list
        // order.
        for (int i = 0; i < _tempSocketSubAddresses.size(); i++) {
            String item = _tempSocketSubAddresses.get(i);
            FrontendPowerPlug.CtrlGroupAssignmentSetOne(cbCtx, item);
        }
    }

    // Java Implementation of FrontendPowerPlugCtrlGroupAssignmentGetCb
    @Override
    public void onCtrlGroupAssignmentGet(String socketSubAddress) {
        // Adds one socket sub-address per callback to the list handleGroupAssignmentGet allocated.
        _tempSocketSubAddresses.add(socketSubAddress);
    }

    // Java Implementation of FrontendPowerPlugCtrlAuxModelGetCb
    @Override
    public void onCtrlAuxModelGet(String identifier, String description, int socketCount) {
        // One model item per callback, holding the identifier, description and socket count as
        // reported.
        _tempAuxModelList.add(new PowerPlugAuxModelItem(identifier, description, socketCount));
    }

    // Java Implementation of FrontendPowerPlugCtrlAuxTimeZoneGetCb
    @Override
    public void onCtrlAuxTimeZoneGet(String name) {
        // Wraps each reported time-zone name in an item and appends it to the list
        // handleAuxTimeZoneGet allocated.
        _tempAuxTimeZoneList.add(new PowerPlugAuxTimeZoneItem(name));
    }

}
