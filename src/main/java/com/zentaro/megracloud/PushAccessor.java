/*
 * Drives a native push control library to create topics, send messages to a topic, and store or
 * read the topics a device is subscribed to. Each public method checks its arguments on the
 * caller's thread, then queues a job on a single-thread executor. The job creates a native control
 * context if none exists, calls the matching native operation with this object as callback, and
 * posts the outcome to the caller's Handler. Native callbacks pass results back through the _temp
 * fields, which each job resets before its native call and reads after it. The context is kept
 * across jobs and destroyed in finalize once the queue has drained.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendPush;
import com.zentaro.megracloud.jni.FrontendPushCtrlSubscriptionGetCb;
import com.zentaro.megracloud.jni.FrontendPushCtrlSubscriptionSetCb;
import com.zentaro.megracloud.jni.FrontendPushCtrlTopicCreateCb;
import com.zentaro.megracloud.jni.FrontendPushCtrlTopicSendCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PushAccessor
    implements FrontendPushCtrlTopicCreateCb,
               FrontendPushCtrlTopicSendCb,
               FrontendPushCtrlSubscriptionSetCb,
               FrontendPushCtrlSubscriptionGetCb
{
    /************************************************************************/
    /*                                                                      */
    /* DATA                                                                 */
    /*                                                                      */
    /************************************************************************/

    private boolean _production;
    /**
     * Single worker thread; because it runs one job at a time, _ctx and the _temp fields belong to
     * one job at once.
     */
    private ExecutorService _queue;
    /**
     * Native control context; 0 means none exists yet, and login creates one on first use.
     */
    private long _ctx;
    /**
     * Filled by onCtrlTopicCreate; reset to null before each create, so a create that reports no
     * topic delivers null.
     */
    private PushCreatedTopicItem _tempCreatedTopicItem;
    /**
     * Count reported by onCtrlTopicSend; reset to 0 before each send.
     */
    private int _tempCount;
    /**
     * Serves both directions: for subscriptionSet it holds the caller's items, which
     * onCtrlSubscriptionSet reads, and for subscriptionGet it collects the items that
     * onCtrlSubscriptionGet adds.
     */
    private ArrayList<PushSubscribedTopicItem> _tempSubscribedTopicList;

    /************************************************************************/
    /*                                                                      */
    /* CONSTRUCTION                                                         */
    /*                                                                      */
    /************************************************************************/

    public PushAccessor(boolean production) {
        _production = production;
        _queue = Executors.newSingleThreadExecutor();
        _ctx = 0;
        _tempCreatedTopicItem = null;
        _tempCount = 0;
        _tempSubscribedTopicList = null;
    }

    /************************************************************************/
    /*                                                                      */
    /* PUBLIC METHODS                                                       */
    /*                                                                      */
    /************************************************************************/

    public void topicCreate(final Handler target, final PushTopicCreateCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();
        // Any Exception thrown inside the job is caught and discarded in the runnable; if that
        // happens before a post, the completion is not called.
        _queue.submit(new Runnable() { public void run() { try { handleTopicCreate(target, completion); } catch (Exception e) { } }});
    }

    /**
     * Every string argument must be non-null, and each is passed to the native send as it is.
     */
    public void topicSend(final String topicGuid, final String topicAuthenticator, final String messageGuid, final String messageTags, final Handler target, final PushTopicSendCompletion completion) {
        if (topicGuid == null) throw new NullPointerException();
        if (topicAuthenticator == null) throw new NullPointerException();
        if (messageGuid == null) throw new NullPointerException();
        if (messageTags == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();
        _queue.submit(new Runnable() { public void run() { try { handleTopicSend(topicGuid, topicAuthenticator, messageGuid, messageTags, target, completion); } catch (Exception e) { } }});
    }

    /**
     * items is stored by reference, not copied, so the list's contents when the job reads it are
     * what gets sent; deviceType is passed through unchanged.
     */
    public void subscriptionSet(final String deviceToken, final int deviceType, final String deviceLanguage, final ArrayList<PushSubscribedTopicItem> items, final Handler target, final PushSubscriptionSetCompletion completion) {
        if (deviceToken == null) throw new NullPointerException();
        if (deviceLanguage == null) throw new NullPointerException();
        if (items == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();
        _queue.submit(new Runnable() { public void run() { try { handleSubscriptionSet(deviceToken, deviceType, deviceLanguage, items, target, completion); } catch (Exception e) { } }});
    }

    /**
     * The topics come back in a new list built for this call from native callbacks.
     */
    public void subscriptionGet(final String deviceToken, final int deviceType, final String deviceLanguage, final Handler target, final PushSubscriptionGetCompletion completion) {
        if (deviceToken == null) throw new NullPointerException();
        if (deviceLanguage == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();
        _queue.submit(new Runnable() { public void run() { try { handleSubscriptionGet(deviceToken, deviceType, deviceLanguage, target, completion); } catch (Exception e) { } }});
    }

    /************************************************************************/
    /*                                                                      */
    /* PRIVATE METHODS                                                      */
    /*                                                                      */
    /************************************************************************/

    private void handleTopicCreate(final Handler target, final PushTopicCreateCompletion completion) {
        // login fails only when CtrlInit returned 0, so _ctx is 0 here and the error reported is
        // "Unknown error".
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() { completion.onTopicCreateCompletion(error, null); }});
            cleanup();
            return;
        }

        // Reset so that a create reporting no topic delivers null rather than a topic left over
        // from an earlier job.
        _tempCreatedTopicItem = null;
        if (!FrontendPush.CtrlTopicCreate(_ctx, this)) {
            final String error = getError();
            target.post(new Runnable() { public void run() { completion.onTopicCreateCompletion(error, null); }});
            return;
        }

        // Captured in a final local because the posted runnable runs later, on target's thread.
        final PushCreatedTopicItem item = _tempCreatedTopicItem;
        target.post(new Runnable() { public void run() { completion.onTopicCreateCompletion(null, item); }});
    }

    private void handleTopicSend(final String topicGuid, final String topicAuthenticator, final String messageGuid, final String messageTags, final Handler target, final PushTopicSendCompletion completion) {
        if (!login()) {
            final String error = getError();
            // A failure also reports a count of 0, the same as a successful send reporting 0, so
            // the caller tells them apart by whether error is null.
            target.post(new Runnable() { public void run() { completion.onTopicSendCompletion(error, 0); }});
            cleanup();
            return;
        }

        // Reset so that a send reporting no count yields 0 rather than an earlier job's value.
        _tempCount = 0;
        if (!FrontendPush.CtrlTopicSend(_ctx, topicGuid, topicAuthenticator, messageGuid, messageTags, this)) {
            final String error = getError();
            target.post(new Runnable() { public void run() { completion.onTopicSendCompletion(error, 0); }});
            return;
        }

        final int count = _tempCount;
        target.post(new Runnable() { public void run() { completion.onTopicSendCompletion(null, count); }});
    }

    private void handleSubscriptionSet(final String deviceToken, final int deviceType, final String deviceLanguage, final ArrayList<PushSubscribedTopicItem> items, final Handler target, final PushSubscriptionSetCompletion completion) {
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() { completion.onSubscriptionSetCompletion(error); }});
            cleanup();
            return;
        }

        // onCtrlSubscriptionSet walks this list to hand each topic to the native side; an empty
        // list hands over none.
        _tempSubscribedTopicList = items;
        if (!FrontendPush.CtrlSubscriptionSet(_ctx, deviceToken, deviceType, deviceLanguage, this)) {
            final String error = getError();
            target.post(new Runnable() { public void run() { completion.onSubscriptionSetCompletion(error); }});
            return;
        }

        // Success carries a null error and no other data.
        target.post(new Runnable() { public void run() { completion.onSubscriptionSetCompletion(null); }});
    }

    private void handleSubscriptionGet(final String deviceToken, final int deviceType, final String deviceLanguage, final Handler target, final PushSubscriptionGetCompletion completion) {
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() { completion.onSubscriptionGetCompletion(error, null); }});
            cleanup();
            return;
        }

        // A new list for each call, so results never carry over between jobs: a get that reports
        // no topics delivers an empty list, while a failure delivers null and drops any partial
        // list.
        _tempSubscribedTopicList = new ArrayList<PushSubscribedTopicItem>();
        if (!FrontendPush.CtrlSubscriptionGet(_ctx, deviceToken, deviceType, deviceLanguage, this)) {
            final String error = getError();
            target.post(new Runnable() { public void run() { completion.onSubscriptionGetCompletion(error, null); }});
            return;
        }

        final ArrayList<PushSubscribedTopicItem> items = _tempSubscribedTopicList;
        target.post(new Runnable() { public void run() { completion.onSubscriptionGetCompletion(null, items); }});
    }

    /**
     * Stops taking jobs, waits with no practical time limit for queued ones to finish, and then
     * destroys the context they were using; an interrupted wait only prints the trace and still
     * reaches cleanup.
     */
    @Override protected void finalize() {
        _queue.shutdown();
        try {
            _queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        cleanup();
    }

    /**
     * Leaves the native side alone when _ctx is 0, and resets _ctx to 0 so the next login creates
     * a new context.
     */
    private void cleanup() {
        if (_ctx != 0) FrontendPush.CtrlDestroy(_ctx);
        _ctx = 0;
    }

    /**
     * Returns true when a context already exists or was just created, and false only when CtrlInit
     * returned 0.
     */
    private boolean login() {
        if (_ctx == 0) {
            _ctx = FrontendPush.CtrlInit(_production);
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
            final String error = FrontendPush.CtrlError(_ctx);
            if (error != null && error.length() > 0) text = error;
        }
        return text;
    }

    /************************************************************************/
    /*                                                                      */
    /* 'FrontendPushCtrlTopicCreateCb' IMPLEMENTATION                       */
    /*                                                                      */
    /************************************************************************/

    @Override public void onCtrlTopicCreate(final String topicGuid, final String authenticatorSending, final String authenticatorSubscription) {
        // Bundles the three values reported for the new topic; if the callback fires more than
        // once, the last call's values are kept.
        _tempCreatedTopicItem = new PushCreatedTopicItem(topicGuid, authenticatorSending, authenticatorSubscription);
    }

    /************************************************************************/
    /*                                                                      */
    /* 'FrontendPushCtrlTopicSendCb' IMPLEMENTATION                         */
    /*                                                                      */
    /************************************************************************/

    @Override public void onCtrlTopicSend(final int count) {
        // Only stores the value; handleTopicSend reads it after CtrlTopicSend returns.
        _tempCount = count;
    }

    /************************************************************************/
    /*                                                                      */
    /* 'FrontendPushCtrlSubscriptionSetCb' IMPLEMENTATION                   */
    /*                                                                      */
    /************************************************************************/

    @Override public void onCtrlSubscriptionSet(final long cbCtx) {
        // Hands each stored topic to the native call context cbCtx in list order, one
        // CtrlSubscriptionSetOne per item, with its guid and authenticator; duplicates are passed
        // as they are.
        for (int i = 0; i < _tempSubscribedTopicList.size(); i++) {
            PushSubscribedTopicItem item = _tempSubscribedTopicList.get(i);
            FrontendPush.CtrlSubscriptionSetOne(cbCtx, item.getGuid(), item.getAuthenticator());
        }
    }

    /************************************************************************/
    /*                                                                      */
    /* 'FrontendPushCtrlSubscriptionGetCb' IMPLEMENTATION                   */
    /*                                                                      */
    /************************************************************************/

    @Override public void onCtrlSubscriptionGet(final String topicGuid, final String authenticator) {
        // Appends in the order the callbacks arrive, and keeps duplicates.
        _tempSubscribedTopicList.add(new PushSubscribedTopicItem(topicGuid, authenticator));
    }
}
