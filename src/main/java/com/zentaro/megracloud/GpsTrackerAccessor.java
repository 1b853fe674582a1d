/*
 * Runs GPS tracker requests against a native frontend context on one background worker thread and
 * reports each outcome on an Android Handler that the caller supplies. Each public method checks
 * its arguments on the calling thread, throwing NullPointerException at once, and then queues a
 * private handle method. Because the executor has a single thread, queued requests run one at a
 * time in submission order and share the context handle and the temporary result fields without
 * locking. Each handle method logs in lazily through login(), calls one FrontendGpsTracker control
 * function with this object as callback, and reads the temporary fields right after that call
 * returns. It then posts the completion with an error string, or with null plus the captured
 * result. setCredentials has to be queued before the first request, since login() passes the
 * stored username and password to CtrlLogin.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendGpsTracker;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlAuxApnGetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlAuxModelGetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlContactGetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlContactSetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlDeviceCreateCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlDeviceGetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlGeoFenceGetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlGeoFenceSetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlHistoryGetCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlHistoryRangeCb;
import com.zentaro.megracloud.jni.FrontendGpsTrackerCtrlSettingsGetCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements every callback interface the control functions take, so this single instance receives
 * all native callbacks. Each callback works on the temporary field that the handle method now
 * running prepared just before its control call.
 */
public class GpsTrackerAccessor implements FrontendGpsTrackerCtrlDeviceCreateCb, FrontendGpsTrackerCtrlDeviceGetCb, FrontendGpsTrackerCtrlHistoryGetCb, FrontendGpsTrackerCtrlHistoryRangeCb, FrontendGpsTrackerCtrlSettingsGetCb, FrontendGpsTrackerCtrlGeoFenceSetCb, FrontendGpsTrackerCtrlGeoFenceGetCb, FrontendGpsTrackerCtrlContactSetCb, FrontendGpsTrackerCtrlContactGetCb, FrontendGpsTrackerCtrlAuxModelGetCb, FrontendGpsTrackerCtrlAuxApnGetCb {
    /**
     * Passed to CtrlInit each time login() has to create a new context; it is set once in the
     * constructor.
     */
    private boolean _production;
    /**
     * The only worker thread; every queued request runs on it in submission order, so handle
     * methods and the callbacks they trigger never overlap.
     */
    private ExecutorService _queue;
    /**
     * Native context handle, where 0 means there is no context. login() creates it on demand and
     * cleanup() destroys it and resets it to 0.
     */
    private long _ctx;
    /**
     * Stored by handleSetCredentials and handed to CtrlLogin; both stay null until a
     * setCredentials task has run.
     */
    private String _username;
    private String _password;
    /**
     * Written by onCtrlDeviceCreate during CtrlDeviceCreate. It is reset to null before each
     * create, so a success without the callback yields a null handle rather than the handle from
     * an earlier create.
     */
    private String _tempHandle;
    /**
     * Replaced by a fresh list before each device get; onCtrlDeviceGet appends one item per
     * callback.
     */
    private ArrayList<GpsTrackerDeviceItem> _tempDeviceList;
    /**
     * Replaced by a fresh list before each history get; onCtrlHistoryGet appends one item per
     * callback.
     */
    private ArrayList<GpsTrackerHistoryItem> _tempHistoryList;
    /**
     * Range bounds written by onCtrlHistoryRange. Both are zeroed before each range request, so
     * they stay 0 if the callback is not made.
     */
    private long _tempDateRecordedFrom;
    private long _tempDateRecordedTo;
    /**
     * Settings values written by onCtrlSettingsGet and read back by handleSettingsGet right after
     * CtrlSettingsGet returns.
     */
    private int _tempCallMode;
    private int _tempOperationMode;
    private int _tempProfileColor;
    private String _tempProfilePicture;
    /**
     * Serves both directions. For a set it holds the caller's list, which onCtrlGeoFenceSet reads;
     * for a get it holds a fresh list, which onCtrlGeoFenceGet fills.
     */
    private ArrayList<GpsTrackerGeoFenceItem> _tempGeoFenceList;
    /**
     * Serves both directions. For a set it holds the caller's list, which onCtrlContactSet reads;
     * for a get it holds a fresh list, which onCtrlContactGet fills.
     */
    private ArrayList<GpsTrackerContactItem> _tempContactList;
    /**
     * Replaced by a fresh list before each aux model request and filled by onCtrlAuxModelGet.
     */
    private ArrayList<GpsTrackerAuxModelItem> _tempAuxModelList;
    /**
     * Replaced by a fresh list before each aux APN request and filled by onCtrlAuxApnGet.
     */
    private ArrayList<GpsTrackerAuxApnItem> _tempAuxApnList;

    /**
     * Only stores the mode and starts the worker. No native context exists until the first queued
     * request calls login().
     */
    public GpsTrackerAccessor(boolean production) {
        // Set members.
        _production = production;
        // One thread, so a request never starts before the previous one has posted its completion.
        _queue = Executors.newSingleThreadExecutor();
        // 0 is the "no context" marker that login(), cleanup() and getError() all test.
        _ctx = 0;
        _username = null;
        _password = null;
        _tempHandle = null;
        _tempDeviceList = null;
        _tempHistoryList = null;
        _tempDateRecordedFrom = 0;
        _tempDateRecordedTo = 0;
        _tempCallMode = 0;
        _tempOperationMode = 0;
        _tempProfileColor = 0;
        _tempProfilePicture = null;
        _tempGeoFenceList = null;
        _tempContactList = null;
        _tempAuxModelList = null;
        _tempAuxApnList = null;
    }

    /**
     * Stops the executor from taking new tasks, lets the tasks already queued run to the end, and
     * only then destroys any native context. Because of this order, the context is not freed while
     * a queued request still uses it.
     */
    @Override
    protected void finalize() {
        // Stop the queue.
        _queue.shutdown();

        // If the wait is interrupted, the stack trace is printed and cleanup still runs.
        try {
            // Wait for the queue to finish.
            _queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Print stack trace.
            e.printStackTrace();
        }

        // Cleanup.
        cleanup();
    }

    /**
     * The change is queued rather than applied at once, so it takes effect in order. Requests
     * queued before it still use the old credentials, and requests queued after it use the new
     * ones.
     */
    public void setCredentials(final String username, final String password) {
        // Check for errors.
        if (username == null) throw new NullPointerException();
        if (password == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, like every queued task.
                handleSetCredentials(username, password);
            }
        });
    }

    /**
     * Queues a forced fresh login. The completion runs on target's thread and receives null on
     * success or an error message.
     */
    public void login(final Handler target, final GpsTrackerLoginCompletion completion) {
        // Check for errors.
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleLogin(target, completion);
            }
        });
    }

    /**
     * Queues destruction of the native context. The completion runs on target's thread.
     */
    public void logout(final Handler target, final GpsTrackerLogoutCompletion completion) {
        // Check for errors.
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleLogout(target, completion);
            }
        });
    }

    /**
     * All five strings are required. On success the completion receives the handle reported
     * through onCtrlDeviceCreate; on failure it receives an error message and null.
     */
    public void deviceCreate(final String name, final String imei, final String phone, final String identifierModel, final String identifierApn, final Handler target, final GpsTrackerDeviceCreateCompletion completion) {
        // Check for errors.
        if (name == null) throw new NullPointerException();
        if (imei == null) throw new NullPointerException();
        if (phone == null) throw new NullPointerException();
        if (identifierModel == null) throw new NullPointerException();
        if (identifierApn == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleDeviceCreate(name, imei, phone, identifierModel, identifierApn, target, completion);
            }
        });
    }

    /**
     * The handle, name and phone are required and are passed unchanged to CtrlDeviceUpdate; the
     * completion gets only an error or null.
     */
    public void deviceUpdate(final String handle, final String name, final String phone, final Handler target, final GpsTrackerDeviceUpdateCompletion completion) {
        // Check for errors.
        if (handle == null) throw new NullPointerException();
        if (name == null) throw new NullPointerException();
        if (phone == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleDeviceUpdate(handle, name, phone, target, completion);
            }
        });
    }

    /**
     * Queues deletion of the device named by handle; the completion gets only an error or null.
     */
    public void deviceDelete(final String handle, final Handler target, final GpsTrackerDeviceDeleteCompletion completion) {
        // Check for errors.
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleDeviceDelete(handle, target, completion);
            }
        });
    }

    /**
     * Only target and completion are checked, so either filter may be null; both are passed
     * unchanged to CtrlDeviceGet.
     */
    public void deviceGet(final String filterByHandle, final String filterByName, final Handler target, final GpsTrackerDeviceGetCompletion completion) {
        // Check for errors.
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleDeviceGet(filterByHandle, filterByName, target, completion);
            }
        });
    }

    /**
     * The type and date filters are boxed types, so any of them can be null; only handle, target
     * and completion are required.
     */
    public void historyGet(final String handle, final Integer filterByType, final Long filterByDateRecordedFrom, final Long filterByDateRecordedTo, final Handler target, final GpsTrackerHistoryGetCompletion completion) {
        // Check for errors.
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleHistoryGet(handle, filterByType, filterByDateRecordedFrom, filterByDateRecordedTo, target, completion);
            }
        });
    }

    /**
     * On success the completion receives the from and to dates reported by onCtrlHistoryRange.
     */
    public void historyRange(final String handle, final Handler target, final GpsTrackerHistoryRangeCompletion completion) {
        // Check for errors.
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleHistoryRange(handle, target, completion);
            }
        });
    }

    /**
     * Both dates are primitives, so a bound is always given. They are passed to CtrlHistoryDelete
     * exactly as received.
     */
    public void historyDelete(final String handle, final long dateRecordedFrom, final long dateRecordedTo, final Handler target, final GpsTrackerHistoryDeleteCompletion completion) {
        // Check for errors.
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleHistoryDelete(handle, dateRecordedFrom, dateRecordedTo, target, completion);
            }
        });
    }

    /**
     * profilePicture must be non-null, while the three int settings are forwarded without range
     * checks.
     */
    public void settingsSet(final String handle, final int callMode, final int operationMode, final int profileColor, final String profilePicture, final Handler target, final GpsTrackerSettingsSetCompletion completion) {
        // Check for errors.
        if (handle == null) throw new NullPointerException();
        if (profilePicture == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleSettingsSet(handle, callMode, operationMode, profileColor, profilePicture, target, completion);
            }
        });
    }

    public void settingsGet(final String handle, final Handler target, final GpsTrackerSettingsGetCompletion completion) {
        // Check for errors.
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleSettingsGet(handle, target, completion);
            }
        });
    }

    /**
     * The list is not copied. The worker later reads this same object, so whatever it contains
     * when the task runs is what gets sent.
     */
    public void geoFenceSet(final String handle, final ArrayList<GpsTrackerGeoFenceItem> geoFences, final Handler target, final GpsTrackerGeoFenceSetCompletion completion) {
        // Check for errors.
        if (handle == null) throw new NullPointerException();
        if (geoFences == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleGeoFenceSet(handle, geoFences, target, completion);
            }
        });
    }

    /**
     * On success the completion receives a new list built from the geofence callbacks.
     */
    public void geoFenceGet(final String handle, final Handler target, final GpsTrackerGeoFenceGetCompletion completion) {
        // Check for errors.
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleGeoFenceGet(handle, target, completion);
            }
        });
    }

    /**
     * The list is not copied. The worker later reads this same object, so whatever it contains
     * when the task runs is what gets sent.
     */
    public void contactSet(final String handle, final ArrayList<GpsTrackerContactItem> contacts, final Handler target, final GpsTrackerContactSetCompletion completion) {
        // Check for errors.
        if (handle == null) throw new NullPointerException();
        if (contacts == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleContactSet(handle, contacts, target, completion);
            }
        });
    }

    /**
     * On success the completion receives a new list built from the contact callbacks.
     */
    public void contactGet(final String handle, final Handler target, final GpsTrackerContactGetCompletion completion) {
        // Check for errors.
        if (handle == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleContactGet(handle, target, completion);
            }
        });
    }

    /**
     * Needs no device handle. On success the completion receives the list built from
     * onCtrlAuxModelGet callbacks.
     */
    public void auxModelGet(final Handler target, final GpsTrackerAuxModelGetCompletion completion) {
        // Check for errors.
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleAuxModelGet(target, completion);
            }
        });
    }

    /**
     * Needs no device handle. On success the completion receives the list built from
     * onCtrlAuxApnGet callbacks.
     */
    public void auxApnGet(final Handler target, final GpsTrackerAuxApnGetCompletion completion) {
        // Check for errors.
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // Enqueue task.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                handleAuxApnGet(target, completion);
            }
        });
    }

    /**
     * On the first call _username is null, so equals returns false and the credentials count as
     * changed. Any change destroys the current context, so the next request logs in again with the
     * new values. Identical credentials keep the existing session.
     */
    private void handleSetCredentials(String username, String password) {
        // Check if credentials have changed.
        if (!username.equals(_username) || !password.equals(_password)) {
            // Cleanup.
            cleanup();

            // Set members.
            _username = username;
            _password = password;
        }
    }

    /**
     * Unlike the other handlers, this drops any existing context first, so login() always creates
     * a new context and authenticates again.
     */
    private void handleLogin(final Handler target, final GpsTrackerLoginCompletion completion) {
        // Cleanup.
        cleanup();

        // Try login.
        if (!login()) {
            // getError must run before cleanup, because it reads the message through _ctx and
            // cleanup resets _ctx to 0.
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onLoginCompletion(error);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // On this success path the context stays alive and the following requests reuse it.
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onLoginCompletion(null);
            }
        });
    }

    /**
     * Only the local context is destroyed; no frontend logout function is called, so the
     * completion always receives null.
     */
    private void handleLogout(final Handler target, final GpsTrackerLogoutCompletion completion) {
        // Cleanup.
        cleanup();

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onLogoutCompletion(null);
            }
        });
    }

    /**
     * Follows the pattern shared by the handlers below. It logs in, prepares the temporary field,
     * runs the control call with this as callback, and then posts either the error or the captured
     * result.
     */
    private void handleDeviceCreate(final String name, final String imei, final String phone, final String identifierModel, final String identifierApn, final Handler target, final GpsTrackerDeviceCreateCompletion completion) {
        // Try login.
        if (!login()) {
            // A failed login destroys the context after its error has been read, so the next
            // request starts over with a new context.
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceCreateCompletion(error, null);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Set members.
        _tempHandle = null;

        // Try device create.
        if (!FrontendGpsTracker.CtrlDeviceCreate(_ctx, name, imei, phone, identifierModel, identifierApn, this)) {
            // A failed control call keeps the context. The session stays in use, and the next
            // request reuses it without logging in again.
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceCreateCompletion(error, null);
                }
            });

            // Quit.
            return;
        }

        // Copied into a final local before posting. The Runnable runs later on target's thread,
        // and by then a later queued request may have overwritten the field.
        final String handle = _tempHandle;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onDeviceCreateCompletion(null, handle);
            }
        });
    }

    /**
     * No callback is involved here; success depends only on the boolean that CtrlDeviceUpdate
     * returns.
     */
    private void handleDeviceUpdate(final String handle, final String name, final String phone, final Handler target, final GpsTrackerDeviceUpdateCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceUpdateCompletion(error);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Try device update.
        if (!FrontendGpsTracker.CtrlDeviceUpdate(_ctx, handle, name, phone)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceUpdateCompletion(error);
                }
            });

            // Quit.
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onDeviceUpdateCompletion(null);
            }
        });
    }

    /**
     * Like the update handler, it uses no callback; CtrlDeviceDelete's boolean result alone
     * decides the outcome.
     */
    private void handleDeviceDelete(final String handle, final Handler target, final GpsTrackerDeviceDeleteCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceDeleteCompletion(error);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Try device delete.
        if (!FrontendGpsTracker.CtrlDeviceDelete(_ctx, handle)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceDeleteCompletion(error);
                }
            });

            // Quit.
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onDeviceDeleteCompletion(null);
            }
        });
    }

    /**
     * The new list has to be in place before CtrlDeviceGet, because onCtrlDeviceGet appends to
     * whatever _tempDeviceList refers to.
     */
    private void handleDeviceGet(final String filterByHandle, final String filterByName, final Handler target, final GpsTrackerDeviceGetCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceGetCompletion(error, null);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Set members.
        _tempDeviceList = new ArrayList<>();

        // Try device get.
        if (!FrontendGpsTracker.CtrlDeviceGet(_ctx, filterByHandle, filterByName, this)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDeviceGetCompletion(error, null);
                }
            });

            // Quit.
            return;
        }

        // The list object itself goes to the completion. The next device get assigns a new list to
        // the field, so this class does not append to this one afterwards.
        final ArrayList<GpsTrackerDeviceItem> deviceList = _tempDeviceList;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onDeviceGetCompletion(null, deviceList);
            }
        });
    }

    /**
     * The nullable filters go straight to CtrlHistoryGet, and each record arrives through
     * onCtrlHistoryGet into the fresh list.
     */
    private void handleHistoryGet(final String handle, final Integer filterByType, final Long filterByDateRecordedFrom, final Long filterByDateRecordedTo, final Handler target, final GpsTrackerHistoryGetCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onHistoryGetCompletion(error, null);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Set members.
        _tempHistoryList = new ArrayList<>();

        // Try history get.
        if (!FrontendGpsTracker.CtrlHistoryGet(_ctx, handle, filterByType, filterByDateRecordedFrom, filterByDateRecordedTo, this)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onHistoryGetCompletion(error, null);
                }
            });

            // Quit.
            return;
        }

        // Captured for the same reason as the device list: a later history get replaces the field
        // before this Runnable may run.
        final ArrayList<GpsTrackerHistoryItem> historyList = _tempHistoryList;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onHistoryGetCompletion(null, historyList);
            }
        });
    }

    /**
     * Failures report 0 for both dates, which is also the reset value, so a caller has to check
     * the error rather than the dates.
     */
    private void handleHistoryRange(final String handle, final Handler target, final GpsTrackerHistoryRangeCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onHistoryRangeCompletion(error, 0, 0);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Set members.
        _tempDateRecordedFrom = 0;
        // Zeroed so that a successful call without the callback reports 0 and 0 rather than an
        // earlier device's range.
        _tempDateRecordedTo = 0;

        // Try history range.
        if (!FrontendGpsTracker.CtrlHistoryRange(_ctx, handle, this)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onHistoryRangeCompletion(error, 0, 0);
                }
            });

            // Quit.
            return;
        }

        // Both bounds are read together right after the call, so the posted pair comes from the
        // same CtrlHistoryRange.
        final long dateRecordedFrom = _tempDateRecordedFrom;
        final long dateRecordedTo = _tempDateRecordedTo;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onHistoryRangeCompletion(null, dateRecordedFrom, dateRecordedTo);
            }
        });
    }

    /**
     * Uses no callback; CtrlHistoryDelete's boolean result alone decides whether the completion
     * receives an error.
     */
    private void handleHistoryDelete(final String handle, final long dateRecordedFrom, final long dateRecordedTo, final Handler target, final  GpsTrackerHistoryDeleteCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onHistoryDeleteCompletion(error);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Try history delete.
        if (!FrontendGpsTracker.CtrlHistoryDelete(_ctx, handle, dateRecordedFrom, dateRecordedTo)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onHistoryDeleteCompletion(error);
                }
            });

            // Quit.
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onHistoryDeleteCompletion(null);
            }
        });
    }

    /**
     * The four setting values travel directly as arguments of CtrlSettingsSet, so no temporary
     * field is prepared.
     */
    private void handleSettingsSet(final String handle, final int callMode, final int operationMode, final int profileColor, final String profilePicture, final Handler target, final GpsTrackerSettingsSetCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSettingsSetCompletion(error);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Try settings set.
        if (!FrontendGpsTracker.CtrlSettingsSet(_ctx, handle, callMode, operationMode, profileColor, profilePicture)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSettingsSetCompletion(error);
                }
            });

            // Quit.
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onSettingsSetCompletion(null);
            }
        });
    }

    /**
     * On failure the completion receives zeros and a null picture in place of the settings.
     */
    private void handleSettingsGet(final String handle, final Handler target, final GpsTrackerSettingsGetCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSettingsGetCompletion(error, 0, 0, 0, null);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Try settings get.
        if (!FrontendGpsTracker.CtrlSettingsGet(_ctx, handle, this)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSettingsGetCompletion(error, 0, 0, 0, null);
                }
            });

            // Quit.
            return;
        }

        // All four values are captured together right after the call, so the posted values come
        // from the same CtrlSettingsGet.
        final int callMode = _tempCallMode;
        final int operationMode = _tempOperationMode;
        final int profileColor = _tempProfileColor;
        final String profilePicture = _tempProfilePicture;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onSettingsGetCompletion(null, callMode, operationMode, profileColor, profilePicture);
            }
        });
    }

    /**
     * Data flows outward here. The list is parked in _tempGeoFenceList, and during CtrlGeoFenceSet
     * the native side calls onCtrlGeoFenceSet, which hands each item back through
     * CtrlGeoFenceSetOne.
     */
    private void handleGeoFenceSet(final String handle, ArrayList<GpsTrackerGeoFenceItem> geoFences, final Handler target, final GpsTrackerGeoFenceSetCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGeoFenceSetCompletion(error);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Set members.
        _tempGeoFenceList = geoFences;

        // Try geoFence set.
        if (!FrontendGpsTracker.CtrlGeoFenceSet(_ctx, handle, this)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGeoFenceSetCompletion(error);
                }
            });

            // Quit.
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onGeoFenceSetCompletion(null);
            }
        });
    }

    /**
     * Replaces _tempGeoFenceList with a fresh list, so items from an earlier set or get do not
     * show up in the result.
     */
    private void handleGeoFenceGet(final String handle, final Handler target, final GpsTrackerGeoFenceGetCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGeoFenceGetCompletion(error, null);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Set members.
        _tempGeoFenceList = new ArrayList<>();

        // Try geofence get.
        if (!FrontendGpsTracker.CtrlGeoFenceGet(_ctx, handle, this)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onGeoFenceGetCompletion(error, null);
                }
            });

            // Quit.
            return;
        }

        // Captured because the next geofence set or get reassigns _tempGeoFenceList.
        final ArrayList<GpsTrackerGeoFenceItem> geoFenceList = _tempGeoFenceList;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onGeoFenceGetCompletion(null, geoFenceList);
            }
        });
    }

    /**
     * Same outward flow as the geofence set. The contacts are parked in _tempContactList and sent
     * one by one from onCtrlContactSet while CtrlContactSet runs.
     */
    private void handleContactSet(final String handle, ArrayList<GpsTrackerContactItem> contacts, final Handler target, final GpsTrackerContactSetCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContactSetCompletion(error);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Set members.
        _tempContactList = contacts;

        // Try contact set.
        if (!FrontendGpsTracker.CtrlContactSet(_ctx, handle, this)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContactSetCompletion(error);
                }
            });

            // Quit.
            return;
        }

        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onContactSetCompletion(null);
            }
        });
    }

    /**
     * Replaces _tempContactList with a fresh list, so contacts from an earlier set or get are not
     * returned.
     */
    private void handleContactGet(final String handle, final Handler target, final GpsTrackerContactGetCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContactGetCompletion(error, null);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Set members.
        _tempContactList = new ArrayList<>();

        // Try contact get.
        if (!FrontendGpsTracker.CtrlContactGet(_ctx, handle, this)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onContactGetCompletion(error, null);
                }
            });

            // Quit.
            return;
        }

        // Captured because the next contact set or get reassigns _tempContactList.
        final ArrayList<GpsTrackerContactItem> contactList = _tempContactList;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onContactGetCompletion(null, contactList);
            }
        });
    }

    /**
     * Runs without a device handle, but it still needs a logged-in context because CtrlAuxModelGet
     * takes _ctx.
     */
    private void handleAuxModelGet(final Handler target, final GpsTrackerAuxModelGetCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onAuxModelGetCompletion(error, null);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Set members.
        _tempAuxModelList = new ArrayList<>();

        // Try aux model get.
        if (!FrontendGpsTracker.CtrlAuxModelGet(_ctx, this)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onAuxModelGetCompletion(error, null);
                }
            });

            // Quit.
            return;
        }

        // The posted list is the one filled during this call; a later request assigns a new one.
        final ArrayList<GpsTrackerAuxModelItem> modelList = _tempAuxModelList;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onAuxModelGetCompletion(null, modelList);
            }
        });
    }

    /**
     * Runs without a device handle, but it still needs a logged-in context because CtrlAuxApnGet
     * takes _ctx.
     */
    private void handleAuxApnGet(final Handler target, final GpsTrackerAuxApnGetCompletion completion) {
        // Try login.
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onAuxApnGetCompletion(error, null);
                }
            });

            // Cleanup.
            cleanup();

            // Quit.
            return;
        }

        // Set members.
        _tempAuxApnList = new ArrayList<>();

        // Try aux apn get.
        if (!FrontendGpsTracker.CtrlAuxApnGet(_ctx, this)) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onAuxApnGetCompletion(error, null);
                }
            });

            // Quit.
            return;
        }

        // The posted list is the one filled during this call; a later request assigns a new one.
        final ArrayList<GpsTrackerAuxApnItem> apnList = _tempAuxApnList;
        target.post(new Runnable() {
            @Override
            public void run() {
                completion.onAuxApnGetCompletion(null, apnList);
            }
        });
    }

    /**
     * Destroys the context only when one exists and always leaves _ctx at 0. A second call does
     * nothing more, and the next login() builds a new context.
     */
    private void cleanup() {
        // Check for errors.
        if (_ctx != 0) {
            // Dispose context.
            FrontendGpsTracker.CtrlDestroy(_ctx);
        }

        // Reset context.
        _ctx = 0;
    }

    /**
     * An existing context counts as logged in without being checked again, so one successful login
     * serves all later requests until cleanup. If CtrlInit returns 0, the method fails with _ctx
     * still 0, and getError falls back to its default message. If CtrlLogin fails, the context
     * stays set so the caller can read its error before cleaning up.
     */
    private boolean login() {
        // If logged in, just return.
        if (_ctx != 0) return true;

        // Create context.
        _ctx = FrontendGpsTracker.CtrlInit(_production);
        // There is no context to log in with, and the caller's later cleanup has nothing to
        // destroy.
        if (_ctx == 0) return false;

        // Try login.
        return FrontendGpsTracker.CtrlLogin(_ctx, _username, _password);
    }

    /**
     * Returns the frontend's message only when a context exists and CtrlError gives a non-empty
     * string. With no context, or with a null or empty message, the caller receives "Unknown
     * error".
     */
    private String getError() {
        String error = "Unknown error";

        // Check for errors.
        if (_ctx != 0) {
            // Get error.
            String frontendError = FrontendGpsTracker.CtrlError(_ctx);

            // Check for errors.
            if (frontendError != null && frontendError.length() > 0) {
                error = frontendError;
            }
        }

        // Done.
        return error;
    }

    /**
     * Invoked during CtrlDeviceCreate; its value is read by handleDeviceCreate once that call
     * returns.
     */
    @Override
    public void onCtrlDeviceCreate(String handle) {
        // Set members.
        _tempHandle = handle;
    }

    /**
     * Called once per matching device during CtrlDeviceGet; each call appends one item in arrival
     * order.
     */
    @Override
    public void onCtrlDeviceGet(String handle, String name, String imei, String phone, String firmware, int statusLatitude, int statusLongitude, String statusAddress, int statusBatteryLevel, int statusGpsLevel, int statusGsmLevel, long dateCreated, long dateLastContact, String identifierModel, String identifierApn) {
        // Add item to list.
        _tempDeviceList.add(new GpsTrackerDeviceItem(handle, name, imei, phone, firmware, statusLatitude, statusLongitude, statusAddress, statusBatteryLevel, statusGpsLevel, statusGsmLevel, dateCreated, dateLastContact, identifierModel, identifierApn));
    }

    /**
     * Called once per history record during CtrlHistoryGet; each call appends one item to the list
     * handleHistoryGet created.
     */
    @Override
    public void onCtrlHistoryGet(int type, int latitude, int longitude, String address, long dateRecorded) {
        // Add item to list.
        _tempHistoryList.add(new GpsTrackerHistoryItem(type, latitude, longitude, address, dateRecorded));
    }

    /**
     * Overwrites both bounds on each call, so if it is called more than once, the last pair is the
     * one reported.
     */
    @Override
    public void onCtrlHistoryRange(long dateRecordedFrom, long dateRecordedTo) {
        // Set members.
        _tempDateRecordedFrom = dateRecordedFrom;
        _tempDateRecordedTo = dateRecordedTo;
    }

    /**
     * Overwrites all four settings on each call; handleSettingsGet reads them once CtrlSettingsGet
     * returns.
     */
    @Override
    public void onCtrlSettingsGet(int callMode, int operationMode, int profileColor, String profilePicture) {
        // Set members.
        _tempCallMode = callMode;
        _tempOperationMode = operationMode;
        _tempProfileColor = profileColor;
        _tempProfilePicture = profilePicture;
    }

    /**
     * Pushes the parked geofence list to the frontend. cbCtx is passed back unchanged with every
     * item, in list order, and an empty list makes no CtrlGeoFenceSetOne call.
     */
    @Override
    public void onCtrlGeoFenceSet(long cbCtx) {
        // Loop through all items.
        for (int i = 0; i < _tempGeoFenceList.size(); i++) {
            // Get item.
            GpsTrackerGeoFenceItem geoFence = _tempGeoFenceList.get(i);

            // Pass item to the frontend.
            FrontendGpsTracker.CtrlGeoFenceSetOne(cbCtx, geoFence.getType(), geoFence.getName(), geoFence.getLatitude(), geoFence.getLongtitude(), geoFence.getRadius(), geoFence.getSmsAlarm());
        }
    }

    /**
     * Called once per geofence during CtrlGeoFenceGet, appending to the fresh list
     * handleGeoFenceGet created.
     */
    @Override
    public void onCtrlGeoFenceGet(int type, String name, int latitude, int longitude, int radius, boolean smsAlarm) {
        // Add item to list.
        _tempGeoFenceList.add(new GpsTrackerGeoFenceItem(type, name, latitude, longitude, radius, smsAlarm));
    }

    /**
     * Pushes the parked contact list to the frontend. cbCtx is passed back with each contact in
     * list order, and an empty list sends nothing.
     */
    @Override public void onCtrlContactSet(long cbCtx) {
        // Loop through all items.
        for (int i = 0; i < _tempContactList.size(); i++) {
            // Get item.
            GpsTrackerContactItem c = _tempContactList.get(i);

            // Pass item to the frontend.
            FrontendGpsTracker.CtrlContactSetOne(cbCtx, c.getType(), c.getName(), c.getPhone());
        }
    }

    /**
     * Called once per contact during CtrlContactGet, appending to the fresh list handleContactGet
     * created.
     */
    @Override public void onCtrlContactGet(int type, String name, String phone) {
        // Add item to list.
        _tempContactList.add(new GpsTrackerContactItem(type, name, phone));
    }

    /**
     * Called once per model during CtrlAuxModelGet; each call appends one item to the list
     * handleAuxModelGet created.
     */
    @Override
    public void onCtrlAuxModelGet(String identifier, String description, int limitGeoFences, int limitSosContacts, int limitFamilyContacts, int limitWhitelistContacts) {
        // Add item to list.
        _tempAuxModelList.add(new GpsTrackerAuxModelItem(identifier, description, limitGeoFences, limitSosContacts, limitFamilyContacts, limitWhitelistContacts));
    }

    /**
     * Called once per APN entry during CtrlAuxApnGet; each call appends one item to the list
     * handleAuxApnGet created.
     */
    @Override
    public void onCtrlAuxApnGet(String identifier, String description, String country, String hostname, String username, String password) {
        // Add item to list.
        _tempAuxApnList.add(new GpsTrackerAuxApnItem(identifier, description, country, hostname, username, password));
    }
}
