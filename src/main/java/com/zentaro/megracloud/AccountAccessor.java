/*
 * Wraps a native account-control context, held as a long handle from FrontendAccount, behind
 * asynchronous request methods. Public methods reject null required arguments on the caller's
 * thread and then submit a task to a single-thread executor. As a result, the private handlers,
 * the shared context, the credentials and the temporary result fields are all used from one worker
 * thread, in submission order. Each handler obtains a logged-in context through login(), calls the
 * matching native Ctrl function and posts the outcome to the caller's Handler as an error string,
 * null on success, plus any result. For list queries this object is passed as the callback, and
 * the native call feeds rows into a temporary list through the onCtrl methods.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendAccount;
import com.zentaro.megracloud.jni.FrontendAccountCtrlPaymentCurrencyGetCb;
import com.zentaro.megracloud.jni.FrontendAccountCtrlPaymentItemGetCb;
import com.zentaro.megracloud.jni.FrontendAccountCtrlPaymentOfferCreateCb;
import com.zentaro.megracloud.jni.FrontendAccountCtrlPaymentOfferGetCb;
import com.zentaro.megracloud.jni.FrontendAccountCtrlPaymentOrderGetCb;
import com.zentaro.megracloud.jni.FrontendAccountCtrlPaymentPriceGetCb;
import com.zentaro.megracloud.jni.FrontendAccountCtrlTagGetCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

//! Helper class for easy and safe CTRL access.

public class AccountAccessor implements FrontendAccountCtrlTagGetCb, FrontendAccountCtrlPaymentItemGetCb, FrontendAccountCtrlPaymentCurrencyGetCb, FrontendAccountCtrlPaymentPriceGetCb, FrontendAccountCtrlPaymentOfferCreateCb, FrontendAccountCtrlPaymentOfferGetCb, FrontendAccountCtrlPaymentOrderGetCb {

    /**
     * Only stores the production flag and creates the worker. No native context exists until the
     * first queued request calls login().
     */
    public AccountAccessor(boolean production) {

        // The flag is passed to CtrlInit every time a new context is created, including after
        // cleanup() has discarded an earlier one.
        _production = production;
        // One worker thread runs tasks one at a time in the order submitted. The unsynchronized
        // fields below depend on this, because no two handlers can overlap.
        _queue      = Executors.newSingleThreadExecutor();

        // Zero is the "no context" value tested by login(), cleanup() and getError().
        _ctx           = 0;
        // While either credential is null, login() accepts a fresh context without calling
        // CtrlLogin.
        _username      = null;
        _password      = null;
        // The temporary fields are written only by a handler and by the callbacks that its native
        // call triggers, all on the worker thread.
        _tempTagList             = null;
        _tempPaymentItemList     = null;
        _tempPaymentCurrencyList = null;
        _tempPaymentPriceList    = null;
        _tempPaymentOfferId      = 0;
        _tempPaymentOfferList    = null;
        _tempPaymentOrderList    = null;
    }

    /**
     * shutdown() stops new submissions but lets already queued tasks run. awaitTermination then
     * blocks until they finish, so the context is destroyed only after the last task has stopped
     * using it.
     */
    @Override protected void finalize() {

        _queue.shutdown();
        try {
            _queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            // An interrupt ends the wait early, and the context is still destroyed below.
            e.printStackTrace();
        }

        // Runs on the finalizer thread, after the worker has been shut down.
        cleanup();
    }

    /**
     * Queues a registration that runs after any earlier queued request, including a pending
     * setCredentials. The result arrives as a single error string, null on success, posted to
     * target.
     */
    public void register(final String                    brand,
                         final String                    username,
                         final String                    password,
                         final String                    mail,
                         final String                    language,
                         final boolean                   newsletter,
                         final Handler                   target,
                         final AccountRegisterCompletion completion) {

        // Checked here so the caller gets the exception at once, before anything is queued. The
        // newsletter flag is primitive, so it needs no check.
        if (brand      == null) throw new NullPointerException();
        if (username   == null) throw new NullPointerException();
        if (password   == null) throw new NullPointerException();
        if (mail       == null) throw new NullPointerException();
        if (language   == null) throw new NullPointerException();
        if (target     == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // The task is submitted, and the caller returns without waiting.
        _queue.submit(new Runnable() {

            public void run() {

                // An exception from the handler is caught and dropped here. Whether a completion
                // was already posted depends on where the exception was thrown.
                try {
                    handleRegister(brand, username, password, mail, language, newsletter, target, completion);
                }
                catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Has no completion. The new values take effect for requests queued after this call, because
     * the handler runs in queue order.
     */
    public void setCredentials(final String username,
                               final String password) {

        if (username == null) throw new NullPointerException();
        if (password == null) throw new NullPointerException();

        // Queued instead of applied directly, so that requests already waiting in the queue still
        // run with the credentials that were set when they were submitted.
        _queue.submit(new Runnable() {

            public void run() {
                handleSetCredentials(username, password);
            }
        });
    }

    /**
     * Queues a login that always starts from a new context, so the current credentials are checked
     * against the server again.
     */
    public void login(final Handler                 target,
                      final AccountLoginCompletion  completion) {

        if (target     == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {

            public void run() {
                handleLogin(target, completion);
            }
        });
    }

    /**
     * Queues a logout. It always reports success, because it only discards the local context.
     */
    public void logout(final Handler                 target,
                       final AccountLogoutCompletion completion) {

        if (target     == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {

            public void run() {
                handleLogout(target, completion);
            }
        });
    }

    /**
     * Group, name and value are all required. The tag is written through CtrlTagSet on the worker.
     */
    public void tagSet(final String                  group,
                       final String                  name,
                       final String                  value,
                       final Handler                  target,
                       final AccountTagSetCompletion  completion) {

        if (group      == null) throw new NullPointerException();
        if (name       == null) throw new NullPointerException();
        if (value      == null) throw new NullPointerException();
        if (target     == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {

            public void run() {

                try {
                    handleTagSet(group, name, value, target, completion);
                }
                catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * The two filters are not checked and may be null. They are passed unchanged to CtrlTagGet.
     */
    public void tagGet(final String                  filterByGroup,
                       final String                  filterByName,
                       final Handler                  target,
                       final AccountTagGetCompletion  completion) {

        if (target     == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {

            public void run() {

                try {
                    handleTagGet(filterByGroup, filterByName, target, completion);
                }
                catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Both the group and the name are required to identify the tag to delete.
     */
    public void tagDelete(final String                     group,
                          final String                     name,
                          final Handler                     target,
                          final AccountTagDeleteCompletion  completion) {

        if (group      == null) throw new NullPointerException();
        if (name       == null) throw new NullPointerException();
        if (target     == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {

            public void run() {

                try {
                    handleTagDelete(group, name, target, completion);
                }
                catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * The item list is delivered to the completion, or null with an error.
     */
    public void paymentItemGet(final Handler                          target,
                               final AccountPaymentItemGetCompletion  completion) {

        if (target     == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {

            public void run() {

                try {
                    handlePaymentItemGet(target, completion);
                }
                catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Same pattern as paymentItemGet, but for the list of currencies.
     */
    public void paymentCurrencyGet(final Handler                            target,
                                   final AccountPaymentCurrencyGetCompletion completion) {

        if (target     == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {

            public void run() {

                try {
                    handlePaymentCurrencyGet(target, completion);
                }
                catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Both filters may be null. They are forwarded to CtrlPaymentPriceGet unchanged.
     */
    public void paymentPriceGet(final String                          filterByItemIdentifier,
                                final String                          filterByCurrencySymbol,
                                final Handler                         target,
                                final AccountPaymentPriceGetCompletion completion) {

        if (target     == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {

            public void run() {

                try {
                    handlePaymentPriceGet(filterByItemIdentifier, filterByCurrencySymbol, target, completion);
                }
                catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * The four length and renewal integers are forwarded without range checks. The completion
     * receives the new offer id, or 0 with an error.
     */
    public void paymentOfferCreate(final String                             itemIdentifier,
                                   final String                             currencySymbol,
                                   final int                                lengthQuantity,
                                   final int                                lengthUnit,
                                   final int                                renewalQuantity,
                                   final int                                renewalUnit,
                                   final Handler                            target,
                                   final AccountPaymentOfferCreateCompletion completion) {

        if (itemIdentifier == null) throw new NullPointerException();
        if (currencySymbol == null) throw new NullPointerException();
        if (target         == null) throw new NullPointerException();
        if (completion     == null) throw new NullPointerException();

        _queue.submit(new Runnable() {

            public void run() {

                try {
                    handlePaymentOfferCreate(itemIdentifier, currencySymbol, lengthQuantity, lengthUnit, renewalQuantity, renewalUnit, target, completion);
                }
                catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * The offer id is passed through unchecked. Only target and completion are required.
     */
    public void paymentOfferCancel(final int                                  offerId,
                                   final Handler                              target,
                                   final AccountPaymentOfferCancelCompletion  completion) {

        if (target     == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {

            public void run() {

                try {
                    handlePaymentOfferCancel(offerId, target, completion);
                }
                catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * filterById is a boxed Integer, so null can be passed alongside the two nullable token
     * filters.
     */
    public void paymentOfferGet(final Integer                          filterById,
                                final String                           filterByTokenCharge,
                                final String                           filterByTokenPayment,
                                final Handler                          target,
                                final AccountPaymentOfferGetCompletion completion) {

        if (target     == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {

            public void run() {

                try {
                    handlePaymentOfferGet(filterById, filterByTokenCharge, filterByTokenPayment, target, completion);
                }
                catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * filterByOfferId is a boxed Integer and may be null.
     */
    public void paymentOrderGet(final Integer                          filterByOfferId,
                                final Handler                          target,
                                final AccountPaymentOrderGetCompletion completion) {

        if (target     == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {

            public void run() {

                try {
                    handlePaymentOrderGet(filterByOfferId, target, completion);
                }
                catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Runs on the worker. It makes sure a logged-in context exists, then calls CtrlRegister on
     * that context.
     */
    private void handleRegister(final String                    brand,
                                final String                    username,
                                final String                    password,
                                final String                    mail,
                                final String                    language,
                                final boolean                   newsletter,
                                final Handler                   target,
                                final AccountRegisterCompletion completion) {

        if (!login()) {
            // The message is read before cleanup(), because getError() can only query the native
            // side while _ctx is non-zero. After cleanup() it would return "Unknown error".
            final String error = getError();
            // The error is captured in a final local because the Runnable runs later, on the
            // Handler's thread.
            target.post(new Runnable() { public void run() {
                completion.onRegisterCompletion(error);
            }});
            // Discards a context that failed to initialize or log in, so the next request starts
            // again with CtrlInit.
            cleanup();
        }
        else if (!FrontendAccount.CtrlRegister(_ctx, brand, username, password, mail, language, newsletter)) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onRegisterCompletion(error);
            }});
        }
        else {
            target.post(new Runnable() { public void run() {
                completion.onRegisterCompletion(null);
            }});
        }
    }

    /**
     * Resets the context only when something changed. With the same username and password the
     * logged-in context is kept. A different password destroys it, so the next login() signs in
     * with the new pair. The first call always stores the values, because equals against a null
     * field is false.
     */
    private void handleSetCredentials(final String username,
                                      final String password) {

        if (!username.equals(_username) || !password.equals(_password)) {
            cleanup();
            _username = username;
            _password = password;
        }
    }

    /**
     * cleanup() comes first so that login() cannot return early on an existing context. It
     * therefore always runs CtrlInit and, if credentials are set, CtrlLogin.
     */
    private void handleLogin(final Handler                target,
                             final AccountLoginCompletion completion) {

        cleanup();
        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onLoginCompletion(error);
            }});
            // The message is already captured, so the half-made context can now be dropped.
            cleanup();
        }
        else {
            target.post(new Runnable() { public void run() {
                completion.onLoginCompletion(null);
            }});
        }
    }

    /**
     * Destroys the context but keeps the stored credentials. The next queued request therefore
     * logs in again with them.
     */
    private void handleLogout(final Handler                 target,
                              final AccountLogoutCompletion completion) {

        cleanup();
        target.post(new Runnable() { public void run() {
            completion.onLogoutCompletion(null);
        }});
    }

    /**
     * The same login-then-call pattern as handleRegister. Only a login failure destroys the
     * context.
     */
    private void handleTagSet(final String                 group,
                              final String                 name,
                              final String                 value,
                              final Handler                target,
                              final AccountTagSetCompletion completion) {

        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onTagSetCompletion(error);
            }});
            cleanup();
        }
        else if (!FrontendAccount.CtrlTagSet(_ctx, group, name, value)) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onTagSetCompletion(error);
            }});
        }
        else {
            target.post(new Runnable() { public void run() {
                completion.onTagSetCompletion(null);
            }});
        }
    }

    /**
     * Collects the tag rows that CtrlTagGet reports through onCtrlTagGet, then posts the whole
     * list.
     */
    private void handleTagGet(final String                 filterByGroup,
                              final String                 filterByName,
                              final Handler                target,
                              final AccountTagGetCompletion completion) {

        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onTagGetCompletion(error, null);
            }});
            cleanup();
        }
        else {
            // A fresh list is assigned before the native call, because onCtrlTagGet appends to
            // whatever list is current. Reusing the old one would mix in rows from an earlier
            // query.
            _tempTagList = new ArrayList<>();
            // Passing this routes each native row to onCtrlTagGet, synchronously on this thread,
            // before the call returns.
            if (!FrontendAccount.CtrlTagGet(_ctx, filterByGroup, filterByName, this)) {
                final String error = getError();
                // On failure, any rows collected so far are not delivered, and null is passed as
                // the list.
                target.post(new Runnable() { public void run() {
                    completion.onTagGetCompletion(error, null);
                }});
            }
            else {
                // The reference is taken before posting. The next query assigns a new list instead
                // of clearing this one, so the posted list is not changed afterwards.
                final ArrayList<AccountTagItem> tagList = _tempTagList;
                target.post(new Runnable() { public void run() {
                    completion.onTagGetCompletion(null, tagList);
                }});
            }
        }
    }

    /**
     * Same structure as handleTagSet, calling CtrlTagDelete.
     */
    private void handleTagDelete(final String                    group,
                                 final String                    name,
                                 final Handler                   target,
                                 final AccountTagDeleteCompletion completion) {

        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onTagDeleteCompletion(error);
            }});
            cleanup();
        }
        else if (!FrontendAccount.CtrlTagDelete(_ctx, group, name)) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onTagDeleteCompletion(error);
            }});
        }
        else {
            target.post(new Runnable() { public void run() {
                completion.onTagDeleteCompletion(null);
            }});
        }
    }

    /**
     * Fills a new item list through onCtrlPaymentItemGet during the native call, then posts it.
     */
    private void handlePaymentItemGet(final Handler                         target,
                                      final AccountPaymentItemGetCompletion completion) {

        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onPaymentItemGetCompletion(error, null);
            }});
            cleanup();
        }
        else {
            // A new list is created per query, so the results of different calls never share a
            // list.
            _tempPaymentItemList = new ArrayList<>();
            if (!FrontendAccount.CtrlPaymentItemGet(_ctx, this)) {
                final String error = getError();
                target.post(new Runnable() { public void run() {
                    completion.onPaymentItemGetCompletion(error, null);
                }});
            }
            else {
                final ArrayList<AccountPaymentItemItem> itemList = _tempPaymentItemList;
                target.post(new Runnable() { public void run() {
                    completion.onPaymentItemGetCompletion(null, itemList);
                }});
            }
        }
    }

    /**
     * Same collect-and-post pattern, with the rows arriving through onCtrlPaymentCurrencyGet.
     */
    private void handlePaymentCurrencyGet(final Handler                            target,
                                          final AccountPaymentCurrencyGetCompletion completion) {

        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onPaymentCurrencyGetCompletion(error, null);
            }});
            cleanup();
        }
        else {
            _tempPaymentCurrencyList = new ArrayList<>();
            if (!FrontendAccount.CtrlPaymentCurrencyGet(_ctx, this)) {
                final String error = getError();
                target.post(new Runnable() { public void run() {
                    completion.onPaymentCurrencyGetCompletion(error, null);
                }});
            }
            else {
                final ArrayList<AccountPaymentCurrencyItem> currencyList = _tempPaymentCurrencyList;
                target.post(new Runnable() { public void run() {
                    completion.onPaymentCurrencyGetCompletion(null, currencyList);
                }});
            }
        }
    }

    /**
     * Same collect-and-post pattern. The filters go to the native call, and the rows arrive
     * through onCtrlPaymentPriceGet.
     */
    private void handlePaymentPriceGet(final String                          filterByItemIdentifier,
                                       final String                          filterByCurrencySymbol,
                                       final Handler                         target,
                                       final AccountPaymentPriceGetCompletion completion) {

        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onPaymentPriceGetCompletion(error, null);
            }});
            cleanup();
        }
        else {
            _tempPaymentPriceList = new ArrayList<>();
            if (!FrontendAccount.CtrlPaymentPriceGet(_ctx, filterByItemIdentifier, filterByCurrencySymbol, this)) {
                final String error = getError();
                target.post(new Runnable() { public void run() {
                    completion.onPaymentPriceGetCompletion(error, null);
                }});
            }
            else {
                final ArrayList<AccountPaymentPriceItem> priceList = _tempPaymentPriceList;
                target.post(new Runnable() { public void run() {
                    completion.onPaymentPriceGetCompletion(null, priceList);
                }});
            }
        }
    }

    /**
     * The offer id comes back through onCtrlPaymentOfferCreate rather than as a return value.
     */
    private void handlePaymentOfferCreate(final String                             itemIdentifier,
                                          final String                             currencySymbol,
                                          final int                                lengthQuantity,
                                          final int                                lengthUnit,
                                          final int                                renewalQuantity,
                                          final int                                renewalUnit,
                                          final Handler                            target,
                                          final AccountPaymentOfferCreateCompletion completion) {

        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onPaymentOfferCreateCompletion(error, 0);
            }});
            cleanup();
        }
        else {
            // Reset so the id left over from an earlier create is not reported. If the call
            // succeeds without the callback firing, the completion receives 0.
            _tempPaymentOfferId = 0;
            if (!FrontendAccount.CtrlPaymentOfferCreate(_ctx, itemIdentifier, currencySymbol, lengthQuantity, lengthUnit, renewalQuantity, renewalUnit, this)) {
                final String error = getError();
                target.post(new Runnable() { public void run() {
                    completion.onPaymentOfferCreateCompletion(error, 0);
                }});
            }
            else {
                // Copied to a final local because _tempPaymentOfferId may change before the posted
                // Runnable runs.
                final int offerId = _tempPaymentOfferId;
                target.post(new Runnable() { public void run() {
                    completion.onPaymentOfferCreateCompletion(null, offerId);
                }});
            }
        }
    }

    /**
     * Same login-then-call pattern as handleTagDelete, using CtrlPaymentOfferCancel.
     */
    private void handlePaymentOfferCancel(final int                                 offerId,
                                          final Handler                             target,
                                          final AccountPaymentOfferCancelCompletion completion) {

        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onPaymentOfferCancelCompletion(error);
            }});
            cleanup();
        }
        else if (!FrontendAccount.CtrlPaymentOfferCancel(_ctx, offerId)) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onPaymentOfferCancelCompletion(error);
            }});
        }
        else {
            target.post(new Runnable() { public void run() {
                completion.onPaymentOfferCancelCompletion(null);
            }});
        }
    }

    /**
     * Collects the offer rows that arrive through onCtrlPaymentOfferGet and posts them as one
     * list.
     */
    private void handlePaymentOfferGet(final Integer                          filterById,
                                       final String                           filterByTokenCharge,
                                       final String                           filterByTokenPayment,
                                       final Handler                          target,
                                       final AccountPaymentOfferGetCompletion completion) {

        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onPaymentOfferGetCompletion(error, null);
            }});
            cleanup();
        }
        else {
            // A fresh list for this query only.
            _tempPaymentOfferList = new ArrayList<>();
            if (!FrontendAccount.CtrlPaymentOfferGet(_ctx, filterById, filterByTokenCharge, filterByTokenPayment, this)) {
                final String error = getError();
                target.post(new Runnable() { public void run() {
                    completion.onPaymentOfferGetCompletion(error, null);
                }});
            }
            else {
                final ArrayList<AccountPaymentOfferItem> offerList = _tempPaymentOfferList;
                target.post(new Runnable() { public void run() {
                    completion.onPaymentOfferGetCompletion(null, offerList);
                }});
            }
        }
    }

    /**
     * Collects the order rows that arrive through onCtrlPaymentOrderGet and posts them as one
     * list.
     */
    private void handlePaymentOrderGet(final Integer                          filterByOfferId,
                                       final Handler                          target,
                                       final AccountPaymentOrderGetCompletion completion) {

        if (!login()) {
            final String error = getError();
            target.post(new Runnable() { public void run() {
                completion.onPaymentOrderGetCompletion(error, null);
            }});
            cleanup();
        }
        else {
            // A fresh list for this query only.
            _tempPaymentOrderList = new ArrayList<>();
            if (!FrontendAccount.CtrlPaymentOrderGet(_ctx, filterByOfferId, this)) {
                final String error = getError();
                target.post(new Runnable() { public void run() {
                    completion.onPaymentOrderGetCompletion(error, null);
                }});
            }
            else {
                final ArrayList<AccountPaymentOrderItem> orderList = _tempPaymentOrderList;
                target.post(new Runnable() { public void run() {
                    completion.onPaymentOrderGetCompletion(null, orderList);
                }});
            }
        }
    }

    /**
     * Can be called repeatedly. A second call sees _ctx as 0 and does nothing.
     */
    private void cleanup() {

        if (_ctx != 0) {
            FrontendAccount.CtrlDestroy(_ctx);
        }

        // Zeroing _ctx makes login() create a new context next time, and makes getError() fall
        // back to its default.
        _ctx = 0;
    }

    /**
     * Returns true at once when a context already exists, without checking it again. Otherwise it
     * creates one with CtrlInit and, if both credentials are set, logs in.
     */
    private  boolean login() {

        boolean status = false;

        if (_ctx != 0) {
            status = true;
        }
        else {
            // A zero result means initialization failed. _ctx then stays 0, and getError() gives
            // "Unknown error".
            _ctx = FrontendAccount.CtrlInit(_production);
            if (_ctx != 0) {
                // With a null username or password, the new context counts as ready without
                // CtrlLogin. If CtrlLogin fails, _ctx stays set, which lets the caller read
                // CtrlError before calling cleanup().
                if (_username == null || _password == null || FrontendAccount.CtrlLogin(_ctx, _username, _password)) {
                    status = true;
                } // if
            } // if
        } // if

        return status;
    }

    /**
     * Returns the native error text for the current context. It falls back to "Unknown error" when
     * there is no context, or when the native side returns null or an empty string.
     */
    private String getError() {

        String error = "Unknown error";
        if (_ctx != 0) {
            String message = FrontendAccount.CtrlError(_ctx);
            if (message != null && message.length() > 0) {
                error = message;
            }
        }
        return error;
    }

    /**
     * Called by the native side during CtrlTagGet, on the worker thread. It relies on handleTagGet
     * having assigned _tempTagList just before that call.
     */
    public void onCtrlTagGet(String group,
                             String name,
                             String value) {

        _tempTagList.add(new AccountTagItem(group, name, value));
    }

    /**
     * Appends one item row while CtrlPaymentItemGet is running, into the list assigned by
     * handlePaymentItemGet.
     */
    public void onCtrlPaymentItemGet(String identifier,
                                     String description,
                                     int    chargingMode) {

        _tempPaymentItemList.add(new AccountPaymentItemItem(identifier, description, chargingMode));
    }

    /**
     * Appends one currency row while CtrlPaymentCurrencyGet is running.
     */
    public void onCtrlPaymentCurrencyGet(String symbol,
                                         String name) {

        _tempPaymentCurrencyList.add(new AccountPaymentCurrencyItem(symbol, name));
    }

    /**
     * Appends one price row while CtrlPaymentPriceGet is running. All fields are stored as
     * received.
     */
    public void onCtrlPaymentPriceGet(String itemIdentifier,
                                      String currencySymbol,
                                      int    amount,
                                      int    lengthQuantity,
                                      int    lengthUnit,
                                      int    renewalQuantity,
                                      int    renewalUnit,
                                      long   dateValidFrom,
                                      long   dateValidTo) {

        _tempPaymentPriceList.add(new AccountPaymentPriceItem(itemIdentifier, currencySymbol, amount, lengthQuantity, lengthUnit, renewalQuantity, renewalUnit, dateValidFrom, dateValidTo));
    }

    /**
     * Records the id reported by CtrlPaymentOfferCreate. If it is called more than once, the last
     * value is kept.
     */
    public void onCtrlPaymentOfferCreate(int offerId) {

        _tempPaymentOfferId = offerId;
    }

    /**
     * Appends one offer row while CtrlPaymentOfferGet is running, into the list assigned by
     * handlePaymentOfferGet.
     */
    public void onCtrlPaymentOfferGet(int    id,
                                      String itemIdentifier,
                                      String currencySymbol,
                                      int    priceAmount,
                                      int    priceLengthQuantity,
                                      int    priceLengthUnit,
                                      int    priceRenewalQuantity,
                                      int    priceRenewalUnit,
                                      String tokenCharge,
                                      String tokenPayment,
                                      int    state,
                                      long   dateCreated) {

        _tempPaymentOfferList.add(new AccountPaymentOfferItem(id, itemIdentifier, currencySymbol, priceAmount, priceLengthQuantity, priceLengthUnit, priceRenewalQuantity, priceRenewalUnit, tokenCharge, tokenPayment, state, dateCreated));
    }

    /**
     * Appends one order row while CtrlPaymentOrderGet is running.
     */
    public void onCtrlPaymentOrderGet(int id,
                                      int type,
                                      int dateCreated) {

        _tempPaymentOrderList.add(new AccountPaymentOrderItem(id, type, dateCreated));
    }

    /**
     * Fixed at construction and reused for every CtrlInit.
     */
    private boolean                           _production;
    /**
     * The only thread on which handlers, and therefore native calls, run while the object is in
     * use.
     */
    private ExecutorService                   _queue;

    /**
     * Native context handle, where 0 means none. It is created by login() and released only by
     * cleanup().
     */
    private long                              _ctx;
    /**
     * Stored by handleSetCredentials. They stay set across logout and are used by each later
     * login().
     */
    private String                            _username;
    private String                            _password;

    /**
     * Each temporary list is replaced just before its native query and then handed, as it stands,
     * to the completion.
     */
    private ArrayList<AccountTagItem>         _tempTagList;
    private ArrayList<AccountPaymentItemItem> _tempPaymentItemList;
    private ArrayList<AccountPaymentCurrencyItem> _tempPaymentCurrencyList;
    private ArrayList<AccountPaymentPriceItem> _tempPaymentPriceList;
    /**
     * Holds the offer id from the most recent create call.
     */
    private int _tempPaymentOfferId;
    private ArrayList<AccountPaymentOfferItem> _tempPaymentOfferList;
    private ArrayList<AccountPaymentOrderItem> _tempPaymentOrderList;
}
