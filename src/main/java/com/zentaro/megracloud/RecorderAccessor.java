package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendRecorder;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlCompilationCreateCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlCompilationGetCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlContractCreateCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlContractGetCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlHistoryGetCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlHistoryRangeCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlLookupHlsPlaylistCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlProducerCreateCb;
import com.zentaro.megracloud.jni.FrontendRecorderCtrlProducerGetCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous front end to the FrontendRecorder backend. Each public operation checks its
 * arguments on the caller's thread and queues a task on a single worker thread. That task logs in
 * if needed, makes one backend call and posts exactly one completion to the caller's Handler. The
 * class also passes itself as the callback sink for those backend calls, so each onCtrl* method
 * stores its data in a _temp* field that the running task reads once the call returns. The worker
 * is the only thread that touches _ctx, the credentials and the _temp* fields, so none of them is
 * synchronized; finalize is the one exception and touches _ctx only after waiting for the worker.
 * Any new code that reads or writes these fields must also run inside a queued task.
 */
public class RecorderAccessor implements FrontendRecorderCtrlProducerCreateCb, FrontendRecorderCtrlProducerGetCb, FrontendRecorderCtrlHistoryGetCb, FrontendRecorderCtrlHistoryRangeCb, FrontendRecorderCtrlCompilationCreateCb, FrontendRecorderCtrlCompilationGetCb, FrontendRecorderCtrlContractCreateCb, FrontendRecorderCtrlContractGetCb, FrontendRecorderCtrlLookupHlsPlaylistCb
{
    private boolean                                     _production;            // Webservice endpoint
    private ExecutorService                             _queue;                 // Asynchronous operation support
    /**
     * Zero means no backend context. Between tasks a nonzero value always means a context whose
     * CtrlLogin returned true, because every path that sees login() fail calls cleanup() before
     * returning.
     */
    private long                                        _ctx;                   // Library backend context
    /**
     * Null until the first queued setCredentials task runs. login() passes these values to
     * CtrlLogin as they stand, so an operation queued before any setCredentials call logs in with
     * null values.
     */
    private String                                      _username;              // Cloud username
    private String                                      _password;              // Cloud password
    /**
     * Each _temp* field carries one result from a backend callback to the task that made the call.
     * Every task resets or reallocates its own fields just before the call and copies them into
     * final locals right after it, so their values mean something only inside that window.
     */
    private String                                      _tempHandle;            // Temporary producer handle
    private String                                      _tempPassword;          // Temporary producer password
    private ArrayList<RecorderProducerItem>             _tempProducerList;      // Temporary producer item list (used to pass data from FrontendRecorderCtrlProducerGetCb callback)
    private ArrayList<RecorderHistoryStreamItem>        _tempHistoryStreamList; // Temporary history stream item list (used to pass data from FrontendRecorderCtrlHistoryGetCb callback)
    private ArrayList<RecorderHistorySnapshotItem>      _tempHistorySnapshotList;// Temporary history image item list (used to pass data from FrontendRecorderCtrlHistoryGetCb callback)
    private ArrayList<RecorderHistoryEventItem>         _tempHistoryEventList;  // Temporary history event item list (used to pass data from FrontendRecorderCtrlHistoryGetCb callback)
    private long                                        _tempDateRecordedFrom;  // Temporary history temporal range start date (used to pass data from FrontendRecorderCtrlHistoryRangeCb callback)
    private long                                        _tempDateRecordedTo;    // Temporary history temporal range end date (used to pass data from FrontendRecorderCtrlHistoryRangeCb callback)
    private String                                      _tempJob;               // Temporary compilation job identifier (used to pass data from FrontendRecorderCtrlCompilationCreateCb callback)
    private ArrayList<RecorderCompilationItem>          _tempCompilationList;   // Temporary compilation item list (used to pass data from FrontendRecorderCtrlCompilationGetCb callback)
    private String                                      _tempContractNumber;    // Temporary contract number (used to pass data from FrontendRecorderCtrlContractCreateCb callback)
    private ArrayList<RecorderContractItem>             _tempContractList;      // Temporary contract item list (used to pass data from FrontendRecorderCtrlContractGetCb callback)
    private String                                      _tempUrl;               // Temporary HLS playlist url (used to pass data from FrontendRecorderCtrlLookupHlsPlaylistCb callback)
    /**
     * Object constructor requiring the obligatory webservice endpoint (production or staging)
     *
     * @param production[i] Set to TRUE for the production environment, FALSE for the staging environment
     */
    public RecorderAccessor(boolean production)
    {
        _production             = production;
        // One thread runs the queued tasks one at a time, in submission order. This keeps the
        // unsynchronized fields consistent. It also guarantees that setCredentials followed by any
        // operation uses the new credentials.
        _queue                  = Executors.newSingleThreadExecutor();
        _ctx                    = 0;
        _username               = null;
        _password               = null;
        _tempHandle             = null;
        _tempPassword           = null;
        _tempProducerList       = null;
        _tempHistoryStreamList  = null;
        _tempHistorySnapshotList= null;
        _tempHistoryEventList   = null;
        _tempDateRecordedFrom   = 0;
        _tempDateRecordedTo     = 0;
        _tempJob                = null;
        _tempCompilationList    = null;
        _tempContractNumber     = null;
        _tempContractList       = null;
        _tempUrl                = null;
    }

    /**
     * Runs on the finalizer thread. It stops the queue from taking new work, waits for the queued
     * tasks to finish, and only then destroys the context, so cleanup() does not free _ctx under a
     * backend call still running on the worker.
     */
    @Override
    protected void finalize()
    {
        // Tasks already queued still run after shutdown; only new submissions are refused.
        _queue.shutdown();

        try
        {
            // With Long.MAX_VALUE seconds, the wait in practice ends only when the queue drains or
            // this thread is interrupted.
            _queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            // On interruption the stack trace is printed and cleanup() below still runs, even
            // though a task may still be running on the worker.
            e.printStackTrace();
        }

        // Releases the backend context if one is left; with a zero _ctx this does nothing.
        cleanup();
    }

    /**
     * Assign the credential information (cloud username and password) to the object. The actual login operation is carried out asynchronously when any other action is requested by the caller.
     * Throws a {@code NullPointerException} if {@code username} or {@code password} is {@code null}.
     *
     * @param username[i]   Cloud username of the user
     * @param password[i]   Cloud password of the user
     */
    public void setCredentials(final String username, final String password)
    {
        // Arguments are checked here, on the caller's thread, so a bad call fails at once. Inside
        // the worker the exception would be kept in the Future that submit returns, which is
        // discarded, and no completion would ever be posted.
        if(username == null)
            throw new NullPointerException();

        if(password == null)
            throw new NullPointerException();

        // The credentials are stored by a queued task rather than assigned here, so they change
        // only between tasks, never while another task is logging in with the old ones. This
        // method posts no completion.
        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // Tasks queued before this call still use the previous credentials; tasks queued
                // after it use the new ones.
                handleSetCredentials(username, password);
            }
        });
    }

    /**
     * Perform a login operation (which launches the underlying RPC method:login). Completion (i.e., success or failure) of the login operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderLoginCompletion#onLoginCompletion(String)} method of the {@link RecorderLoginCompletion} instance is then invoked with an argument of {@code null} if the request was successful and with an error message otherwise.
     * Throws a {@code NullPointerException} if {@code target} or {@code complete} is {@code null}.
     *
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderLoginCompletion} instance which is to be invoked after the completion of the 'login' operation
     */
    public void login(final Handler target, final RecorderLoginCompletion complete)
    {
        // Same rule as setCredentials: nulls are rejected before queueing, because nothing on the
        // worker checks them and a null target or complete would fail only when the completion is
        // posted.
        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // handleLogin always starts from a fresh context, unlike the other operations,
                // which reuse an existing login.
                handleLogin(target, complete);
            }
        });
    }

    /**
     * Perform a logout operation (which releases the backend context). Completion of the logout operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderLogoutCompletion#onLogoutCompletion(String)} method of the {@link RecorderLogoutCompletion} instance is then invoked with an argument of {@code null}.
     * Throws a {@code NullPointerException} if {@code target} or {@code complete} is {@code null}.
     *
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderLogoutCompletion} instance which is to be invoked after the completion of the 'logout' operation
     */
    public void logout(final Handler target, final RecorderLogoutCompletion complete)
    {
        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // Logout destroys the context but keeps the stored credentials, so the next queued
                // operation logs in again with them.
                handleLogout(target, complete);
            }
        });
    }

    /**
     * Perform a producer:create operation (which launches the underlying RPC method:producer:create). Completion (i.e., success or failure) of the producer:create operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderProducerCreateCompletion#onProducerCreateCompletion(String, String, String)} method of the {@link RecorderProducerCreateCompletion} instance is then invoked with an argument of {@code null} for the error message if the request was successful and with a second and third argument containing the handle and password of the newly created producer on success.
     * Throws a {@code NullPointerException} if {@code name}, {@code target} or {@code complete} is {@code null}.
     *
     * @param name[i]   Friendly name of the producer
     * @param audioCodec[i] Audio codec used by the producer
     * @param videoCodec[i] Video codec used by the producer
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderProducerCreateCompletion} instance which is to be invoked after the completion of the 'producer:create' operation
     */
    public void producerCreate(final String name, final int audioCodec, final int videoCodec, final Handler target, final RecorderProducerCreateCompletion complete)
    {
        // Only name and the callback pair are required; the two codec values go to the backend as
        // given.
        if(name == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleProducerCreate(name, audioCodec, videoCodec, target, complete);
            }
        });
    }

    /**
     * Perform a producer:update operation (which launches the underlying RPC method:producer:update). Completion (i.e., success or failure) of the producer:update operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderProducerUpdateCompletion#onProducerUpdateCompletion(String)} method of the {@link RecorderProducerUpdateCompletion} instance is then invoked with an argument of {@code null} if the request was successful and with an error message otherwise.
     * Throws a {@code NullPointerException} if {@code handle}, {@code name}, {@code target} or {@code complete} is {@code null}.
     *
     * @param handle[i] Handle of the producer to update
     * @param name[i]   Friendly name of the producer
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderProducerUpdateCompletion} instance which is to be invoked after the completion of the 'producer:update' operation
     */
    public void producerUpdate(final String handle, final String name, final Handler target, final RecorderProducerUpdateCompletion complete)
    {
        if(handle == null)
            throw new NullPointerException();

        if(name == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleProducerUpdate(handle, name, target, complete);
            }
        });
    }

    /**
     * Perform a producer:delete operation (which launches the underlying RPC method:producer:delete). Completion (i.e., success or failure) of the producer:delete operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderProducerDeleteCompletion#onProducerDeleteCompletion(String)} method of the {@link RecorderProducerDeleteCompletion} instance is then invoked with an argument of {@code null} if the request was successful and with an error message otherwise.
     * Throws a {@code NullPointerException} if {@code handle}, {@code target} or {@code complete} is {@code null}.
     *
     * @param handle[i] Handle of the producer to delete
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderProducerDeleteCompletion} instance which is to be invoked after the completion of the 'producer:delete' operation
     */
    public void producerDelete(final String handle, final Handler target, final RecorderProducerDeleteCompletion complete)
    {
        if(handle == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleProducerDelete(handle, target, complete);
            }
        });
    }

    /**
     * Perform a producer:get operation (which launches the underlying RPC method:producer:get). Completion (i.e., success or failure) of the producer:get operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderProducerGetCompletion#onProducerGetCompletion(String, ArrayList)} method of the {@link RecorderProducerGetCompletion} instance is then invoked with an argument of {@code null} for the error message if the request was successful and with a non-{@code null} second argument containing an {@code ArrayList<}{@link RecorderProducerItem}{@code >} on success.
     * Throws a {@code NullPointerException} if {@code target} or {@code complete} is {@code null}.
     *
     * @param filterByHandle[i] Filter results by handle of the producer; may be {@code null}
     * @param filterByName[i]   Filter results by friendly name of the producer; may be {@code null}
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderProducerGetCompletion} instance which is to be invoked after the completion of the 'producer:get' operation
     */
    public void producerGet(final String filterByHandle, final String filterByName, final Handler target, final RecorderProducerGetCompletion complete)
    {
        // The two filters are not checked: null is allowed and reaches CtrlProducerGet unchanged.
        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleProducerGet(filterByHandle, filterByName, target, complete);
            }
        });
    }

    /**
     * Perform a history:get operation (which launches the underlying RPC method:history:get). Completion (i.e., success or failure) of the history:get operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderHistoryGetCompletion#onHistoryGetCompletion(String, ArrayList, ArrayList, ArrayList)} method of the {@link RecorderHistoryGetCompletion} instance is then invoked with an argument of {@code null} for the error message if the request was successful and with a non-{@code null} second, third, fourth argument containing an {@code ArrayList<}{@link RecorderHistoryStreamItem}{@code >}, an {@code ArrayList<}{@link RecorderHistorySnapshotItem}{@code >}, an {@code ArrayList<}{@link RecorderHistoryEventItem}{@code >} on success.
     * Throws a {@code NullPointerException} if {@code handle}, {@code target} or {@code complete} is {@code null}.
     *
     * @param handle[i] Handle of the producer whose history to enumerate
     * @param filterByDateRecordedFrom[i] Filter results by start date of the temporal range; may be {@code null}
     * @param filterByDateRecordedTo[i] Filter results by end date of the temporal range; may be {@code null}
     * @param suppressStreams[i]    Set to TRUE to prevent video stream items from being included in the result set
     * @param suppressSnapshots[i]  Set to TRUE to prevent snapshot items from being included in the result set
     * @param suppressEvents[i]     Set to TRUE to prevent event items from being included in the result set
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderHistoryGetCompletion} instance which is to be invoked after the completion of the 'history:get' operation
     */
    public void historyGet(final String handle, final Long filterByDateRecordedFrom, final Long filterByDateRecordedTo, final boolean suppressStreams, final boolean suppressSnapshots, final boolean suppressEvents, final Handler target, final RecorderHistoryGetCompletion complete)
    {
        // The date filters are boxed Long values and may be null. They reach CtrlHistoryGet
        // without being unboxed, so a null filter raises no exception on this side.
        if(handle == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleHistoryGet(handle, filterByDateRecordedFrom, filterByDateRecordedTo, suppressStreams, suppressSnapshots, suppressEvents, target, complete);
            }
        });
    }

    /**
     * Perform a history:range operation (which launches the underlying RPC method:history:range). Completion (i.e., success or failure) of the history:range operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderHistoryRangeCompletion#onHistoryRangeCompletion(String, long, long)} method of the {@link RecorderHistoryRangeCompletion} instance is then invoked with an argument of {@code null} for the error message if the request was successful and with the second and third argument containing the start and end date of the recorded history on success.
     * Throws a {@code NullPointerException} if {@code handle}, {@code target} or {@code complete} is {@code null}.
     *
     * @param handle[i] Handle of the producer whose history to enumerate
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderHistoryRangeCompletion} instance which is to be invoked after the completion of the 'history:range' operation
     */
    public void historyRange(final String handle, final Handler target, final RecorderHistoryRangeCompletion complete)
    {
        if(handle == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleHistoryRange(handle, target, complete);
            }
        });
    }

    /**
     * Perform a history:delete operation (which launches the underlying RPC method:history:delete). Completion (i.e., success or failure) of the history:delete operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderHistoryDeleteCompletion#onHistoryDeleteCompletion(String)} method of the {@link RecorderHistoryDeleteCompletion} instance is then invoked with an argument of {@code null} if the request was successful and with an error message otherwise.
     * Throws a {@code NullPointerException} if {@code handle}, {@code target} or {@code complete} is {@code null}.
     *
     * @param handle[i] Handle of the producer whose history to truncate
     * @param dateRecordedFrom[i] Start date of the temporal range of records to remove
     * @param dateRecordedTo[i] End date of the temporal range of records to remove
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderHistoryDeleteCompletion} instance which is to be invoked after the completion of the 'history:delete' operation
     */
    public void historyDelete(final String handle, final long dateRecordedFrom, final long dateRecordedTo, final Handler target, final RecorderHistoryDeleteCompletion complete)
    {
        // The range bounds are primitives and therefore always present; their order is not checked
        // here.
        if(handle == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleHistoryDelete(handle, dateRecordedFrom, dateRecordedTo, target, complete);
            }
        });
    }

    /**
     * Perform a compilation:create operation (which launches the underlying RPC method:compilation:create). Completion (i.e., success or failure) of the compilation:create operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderCompilationCreateCompletion#onCompilationCreateCompletion(String, String)} method of the {@link RecorderCompilationCreateCompletion} instance is then invoked with an argument of {@code null} for the error message if the request was successful and with a second argument containing the server-assigned identifier of the newly created compilation job on success.
     * Throws a {@code NullPointerException} if {@code handle}, {@code name}, {@code target} or {@code complete} is {@code null}.
     *
     * @param handle[i] Handle of the producer whose footage to archive
     * @param name[i]   Friendly name of the compilation job
     * @param utcOffset[i]  Offset from UTC
     * @param mode[i]   Compilation mode
     * @param dateFrom[i]   Start date of the archival period
     * @param dateTo[i] End date of the archival period
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderCompilationCreateCompletion} instance which is to be invoked after the completion of the 'compilation:create' operation
     */
    public void compilationCreate(final String handle, final String name, final int utcOffset, final int mode, final long dateFrom, final long dateTo, final Handler target, final RecorderCompilationCreateCompletion complete)
    {
        // utcOffset, mode and the two dates go to the backend as given; only the two strings and
        // the callback pair are required.
        if(handle == null)
            throw new NullPointerException();

        if(name == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleCompilationCreate(handle, name, utcOffset, mode, dateFrom, dateTo, target, complete);
            }
        });
    }

    /**
     * Perform a compilation:cancel operation (which launches the underlying RPC method:compilation:cancel). Completion (i.e., success or failure) of the compilation:cancel operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderCompilationCancelCompletion#onCompilationCancelCompletion(String)} method of the {@link RecorderCompilationCancelCompletion} instance is then invoked with an argument of {@code null} if the request was successful and with an error message otherwise.
     * Throws a {@code NullPointerException} if {@code job}, {@code target} or {@code complete} is {@code null}.
     *
     * @param job[i]    Server-assigned identifier of the compilation job to cancel
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderCompilationCancelCompletion} instance which is to be invoked after the completion of the 'compilation:cancel' operation
     */
    public void compilationCancel(final String job, final Handler target, final RecorderCompilationCancelCompletion complete)
    {
        if(job == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleCompilationCancel(job, target, complete);
            }
        });
    }

    /**
     * Perform a compilation:delete operation (which launches the underlying RPC method:compilation:delete). Completion (i.e., success or failure) of the compilation:delete operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderCompilationDeleteCompletion#onCompilationDeleteCompletion(String)} method of the {@link RecorderCompilationDeleteCompletion} instance is then invoked with an argument of {@code null} if the request was successful and with an error message otherwise.
     * Throws a {@code NullPointerException} if {@code job}, {@code target} or {@code complete} is {@code null}.
     *
     * @param job[i]    Server-assigned identifier of the compilation job to delete
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderCompilationDeleteCompletion} instance which is to be invoked after the completion of the 'compilation:delete' operation
     */
    public void compilationDelete(final String job, final Handler target, final RecorderCompilationDeleteCompletion complete)
    {
        if(job == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleCompilationDelete(job, target, complete);
            }
        });
    }

    /**
     * Perform a compilation:get operation (which launches the underlying RPC method:compilation:get). Completion (i.e., success or failure) of the compilation:get operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderCompilationGetCompletion#onCompilationGetCompletion(String, ArrayList)} method of the {@link RecorderCompilationGetCompletion} instance is then invoked with an argument of {@code null} for the error message if the request was successful and with a non-{@code null} second argument containing an {@code ArrayList<}{@link RecorderCompilationItem}{@code >} on success.
     * Throws a {@code NullPointerException} if {@code handle}, {@code target} or {@code complete} is {@code null}.
     *
     * @param handle[i] Handle of the producer whose compilation jobs to enumerate
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderCompilationGetCompletion} instance which is to be invoked after the completion of the 'compilation:get' operation
     */
    public void compilationGet(final String handle, final Handler target, final RecorderCompilationGetCompletion complete)
    {
        if(handle == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleCompilationGet(handle, target, complete);
            }
        });
    }

    /**
     * Perform a contract:create operation (which launches the underlying RPC method:contract:create). Completion (i.e., success or failure) of the contract:create operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderContractCreateCompletion#onContractCreateCompletion(String, String)} method of the {@link RecorderContractCreateCompletion} instance is then invoked with an argument of {@code null} for the error message if the request was successful and with a second argument containing the server-assigned identifier of the newly created contract on success.
     * Throws a {@code NullPointerException} if {@code target} or {@code complete} is {@code null}.
     *
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderContractCreateCompletion} instance which is to be invoked after the completion of the 'contract:create' operation
     */
    public void contractCreate(final Handler target, final RecorderContractCreateCompletion complete)
    {
        // Besides the callback pair this operation takes no input; the contract number comes back
        // from the backend.
        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleContractCreate(target, complete);
            }
        });
    }

    /**
     * Perform a contract:assign operation (which launches the underlying RPC method:contract:assign). Completion (i.e., success or failure) of the contract:assign operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderContractAssignCompletion#onContractAssignCompletion(String)} method of the {@link RecorderContractAssignCompletion} instance is then invoked with an argument of {@code null} if the request was successful and with an error message otherwise.
     * Throws a {@code NullPointerException} if {@code number}, {@code handle}, {@code target} or {@code complete} is {@code null}.
     *
     * @param number[i] Server-assigned identifier of the contract to assign
     * @param handle[i] Handle of the producer for which to assign the contract
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderContractAssignCompletion} instance which is to be invoked after the completion of the 'contract:assign' operation
     */
    public void contractAssign(final String number, final String handle, final Handler target, final RecorderContractAssignCompletion complete)
    {
        if(number == null)
            throw new NullPointerException();

        if(handle == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleContractAssign(number, handle, target, complete);
            }
        });
    }

    /**
     * Perform a contract:update operation (which launches the underlying RPC method:contract:update). Completion (i.e., success or failure) of the contract:update operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderContractUpdateCompletion#onContractUpdateCompletion(String)} method of the {@link RecorderContractUpdateCompletion} instance is then invoked with an argument of {@code null} if the request was successful and with an error message otherwise.
     * Throws a {@code NullPointerException} if {@code number}, {@code tokenCharge}, {@code target} or {@code complete} is {@code null}.
     *
     * @param number[i] Server-assigned identifier of the contract to update
     * @param tokenCharge[i] Charge token to apply to the contract
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderContractUpdateCompletion} instance which is to be invoked after the completion of the 'contract:update' operation
     */
    public void contractUpdate(final String number, final String tokenCharge, final Handler target, final RecorderContractUpdateCompletion complete)
    {
        if(number == null)
            throw new NullPointerException();

        if(tokenCharge == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleContractUpdate(number, tokenCharge, target, complete);
            }
        });
    }

    /**
     * Perform a contract:delete operation (which launches the underlying RPC method:contract:delete). Completion (i.e., success or failure) of the contract:delete operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderContractDeleteCompletion#onContractDeleteCompletion(String)} method of the {@link RecorderContractDeleteCompletion} instance is then invoked with an argument of {@code null} if the request was successful and with an error message otherwise.
     * Throws a {@code NullPointerException} if {@code number}, {@code target} or {@code complete} is {@code null}.
     *
     * @param number[i] Server-assigned identifier of the contract to delete
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderContractDeleteCompletion} instance which is to be invoked after the completion of the 'contract:delete' operation
     */
    public void contractDelete(final String number, final Handler target, final RecorderContractDeleteCompletion complete)
    {
        if(number == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleContractDelete(number, target, complete);
            }
        });
    }

    /**
     * Perform a contract:get operation (which launches the underlying RPC method:contract:get). Completion (i.e., success or failure) of the contract:get operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderContractGetCompletion#onContractGetCompletion(String, ArrayList)} method of the {@link RecorderContractGetCompletion} instance is then invoked with an argument of {@code null} for the error message if the request was successful and with a non-{@code null} second argument containing an {@code ArrayList<}{@link RecorderContractItem}{@code >} on success.
     * Throws a {@code NullPointerException} if {@code target} or {@code complete} is {@code null}.
     *
     * @param number[i] Server-assigned identifier of the contract to get; may be {@code null}
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderContractGetCompletion} instance which is to be invoked after the completion of the 'contract:get' operation
     */
    public void contractGet(final String number, final Handler target, final RecorderContractGetCompletion complete)
    {
        // number may be null and is forwarded as is.
        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleContractGet(number, target, complete);
            }
        });
    }

    /**
     * Perform a lookup:hls:playlist operation (which launches the underlying RPC method:lookup:hls:playlist). Completion (i.e., success or failure) of the lookup:hls:playlist operation is delivered to the {@code target} {@link Handler} instance where {@code complete} is 'posted'. The {@link RecorderLookupHlsPlaylistCompletion#onLookupHlsPlaylistCompletion(String, String)} method of the {@link RecorderLookupHlsPlaylistCompletion} instance is then invoked with an argument of {@code null} for the error message if the request was successful and with a second argument containing the playlist URL on success.
     * Throws a {@code NullPointerException} if {@code handle}, {@code target} or {@code complete} is {@code null}.
     *
     * @param handle[i] Handle of the producer for which to retrieve the video URL
     * @param dateStart[i] Start date of the playlist to retrieve
     * @param dateEnd[i] End date of the playlist to retrieve
     * @param byteRanges[i] Set to TRUE to enable addressing video stream segments by byte ranges, FALSE to enable queries based on query-string style arguments
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderLookupHlsPlaylistCompletion} instance which is to be invoked after the completion of the 'lookup:hls:playlist' operation
     */
    public void lookupHlsPlaylist(final String handle, final long dateStart, final long dateEnd, final boolean byteRanges, final Handler target, final RecorderLookupHlsPlaylistCompletion complete)
    {
        // dateStart and dateEnd are not compared with each other here; they reach the backend as
        // given.
        if(handle == null)
            throw new NullPointerException();

        if(target == null)
            throw new NullPointerException();

        if(complete == null)
            throw new NullPointerException();

        _queue.submit(new Runnable()
        {
            @Override
            public void run()
            {
                handleLookupHlsPlaylist(handle, dateStart, dateEnd, byteRanges, target, complete);
            }
        });
    }

    /***********************************************************************************************
     *                                      Private operation
     **********************************************************************************************/

    /**
     * Entry point for the setCredentials() operation which executes asynchronously on the worker thread
     *
     * @param username[i]   Cloud username of the user
     * @param password[i]   Cloud password of the user
     */
    private void handleSetCredentials(String username, String password)
    {
        // Update the credentials if they changed
        if(!username.equals(_username) || !password.equals(_password))
        {
            // (Re)set the library, which forces the next login operation to execute again
            cleanup();

            // Store the credentials used by the next login operation
            _username = username;
            // The change check above calls equals on the new values, which are known to be
            // non-null, so the first call always counts as a change while the stored values are
            // still null. The context is destroyed before the new values are stored, so no session
            // opened with the old credentials is reused; the next operation logs in with these.
            // When neither value changed, the existing login is kept.
            _password = password;
        }
    }

    /**
     * Entry point for the login() operation which executes asynchronously on the worker thread
     *
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderLoginCompletion} instance which is to be invoked after the completion of the 'login' operation
     */
    private void handleLogin(Handler target, RecorderLoginCompletion complete)
    {
        // (Re)initialize
        cleanup();

        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            // The message was read above while _ctx is still nonzero, and only then does cleanup()
            // run below; swapping the two would make getError() find no context and return
            // "Unknown error" for every login failure. When CtrlInit itself returned 0, that
            // fallback text is what the caller gets anyway.
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs later on the Handler's thread, so it uses the captured local rather
                    // than reading any field of this object.
                    complete.onLoginCompletion(error);
                }
            });

            // Clean up
            cleanup();

            // After cleanup() the next queued operation starts over with CtrlInit and CtrlLogin.
            return;
        }

        // Submit success to the caller
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A null argument signals success.
                complete.onLoginCompletion(null);
            }
        });
    }

    /**
     * Entry point for the logout() operation which executes asynchronously on the worker thread
     *
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderLogoutCompletion} instance which is to be invoked after the completion of the 'logout' operation
     */
    private void handleLogout(Handler target, RecorderLogoutCompletion complete)
    {
        // Clean up
        cleanup();

        // Submit success to the caller
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Always reports success. cleanup() does nothing when _ctx is already zero, so a
                // second logout in a row simply reports success again.
                complete.onLogoutCompletion(null);
            }
        });
    }

    /**
     * Entry point for the producerCreate() operation which executes asynchronously on the worker thread
     *
     * @param name[i]   Friendly name of the producer
     * @param audioCodec[i] Audio codec used by the producer
     * @param videoCodec[i] Video codec used by the producer
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderProducerCreateCompletion} instance which is to be invoked after the completion of the 'producer:create' operation
     */
    private void handleProducerCreate(final String name, final int audioCodec, final int videoCodec, final Handler target, final RecorderProducerCreateCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            // Same order as in handleLogin: the message is read while _ctx is still set, then
            // cleanup() drops the rejected context so the next task retries the whole login.
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Both data arguments are null on every failure path.
                    complete.onProducerCreateCompletion(error, null, null);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Initialize result
        _tempHandle = null;
        // Both are reset so that, if the call succeeds without ever calling onCtrlProducerCreate,
        // the caller gets null instead of the handle and password of an earlier producer.
        _tempPassword = null;

        // Try to create the producer
        if(FrontendRecorder.CtrlProducerCreate(_ctx, name, audioCodec, videoCodec, this) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            // A failed backend call leaves the login in place; only a failed login() tears the
            // context down.
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onProducerCreateCompletion(error, null, null);
                }
            });

            return;
        }

        // Submit the data to the caller
        final String  handle    = _tempHandle;
        // Copied into final locals because the posted Runnable runs later on the Handler's thread,
        // by which time the worker may have started the next task and overwritten the _temp
        // fields.
        final String  password  = _tempPassword;
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onProducerCreateCompletion(null, handle, password);
            }
        });
    }

    /**
     * Entry point for the producerUpdate() operation which executes asynchronously on the worker thread
     *
     * @param handle[i] Handle of the producer to update
     * @param name[i]   Friendly name of the producer
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderProducerUpdateCompletion} instance which is to be invoked after the completion of the 'producer:update' operation
     */
    private void handleProducerUpdate(final String handle, final String name, final Handler target, final RecorderProducerUpdateCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onProducerUpdateCompletion(error);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Try to update the producer
        if(FrontendRecorder.CtrlProducerUpdate(_ctx, handle, name) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            // This operation has no result fields; success is signalled only by the null error.
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onProducerUpdateCompletion(error);
                }
            });

            return;
        }

        // Submit success to the caller
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onProducerUpdateCompletion(null);
            }
        });
    }

    /**
     * Entry point for the producerDelete() operation which executes asynchronously on the worker thread
     *
     * @param handle[i] Handle of the producer to delete
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderProducerDeleteCompletion} instance which is to be invoked after the completion of the 'producer:delete' operation
     */
    private void handleProducerDelete(final String handle, final Handler target, final RecorderProducerDeleteCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onProducerDeleteCompletion(error);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Try to delete the producer
        if(FrontendRecorder.CtrlProducerDelete(_ctx, handle) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onProducerDeleteCompletion(error);
                }
            });

            return;
        }

        // Submit success to the caller
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onProducerDeleteCompletion(null);
            }
        });
    }

    /**
     * Entry point for the producerGet() operation which executes asynchronously on the worker thread
     *
     * @param filterByHandle[i] Filter results by handle of the producer; may be {@code null}
     * @param filterByName[i]   Filter results by friendly name of the producer; may be {@code null}
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderProducerGetCompletion} instance which is to be invoked after the completion of the 'producer:get' operation
     */
    private void handleProducerGet(String filterByHandle, String filterByName, final Handler target, final RecorderProducerGetCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onProducerGetCompletion(error, null);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Initialize result
        _tempProducerList = new ArrayList<>();

        // Retrieve the data
        if(FrontendRecorder.CtrlProducerGet(_ctx, filterByHandle, filterByName, this) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            // Items already added are dropped; the caller gets null, not a partial list.
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onProducerGetCompletion(error, null);
                }
            });

            return;
        }

        // Submit the data to the caller
        final ArrayList<RecorderProducerItem> producerList = _tempProducerList;
        // The list is handed to the caller without a copy. This holds only because the next
        // producer:get task assigns a new list to _tempProducerList instead of clearing this one;
        // reusing the old list there would change data the caller already holds.
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                // On success the list is never null, though it may be empty.
                complete.onProducerGetCompletion(null, producerList);
            }
        });
    }

    /**
     * Entry point for the historyGet() operation which executes asynchronously on the worker thread
     *
     * @param handle[i] Handle of the producer whose history to enumerate
     * @param filterByDateRecordedFrom[i] Filter results by start date of the temporal range; may be {@code null}
     * @param filterByDateRecordedTo[i] Filter results by end date of the temporal range; may be {@code null}
     * @param suppressStreams[i]    Set to TRUE to prevent video stream items from being included in the result set
     * @param suppressSnapshots[i]  Set to TRUE to prevent snapshot items from being included in the result set
     * @param suppressEvents[i]     Set to TRUE to prevent event items from being included in the result set
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderHistoryGetCompletion} instance which is to be invoked after the completion of the 'history:get' operation
     */
    private void handleHistoryGet(String handle, Long filterByDateRecordedFrom, Long filterByDateRecordedTo, boolean suppressStreams, boolean suppressSnapshots, boolean suppressEvents, final Handler target, final RecorderHistoryGetCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onHistoryGetCompletion(error, null, null, null);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Initialize result
        _tempHistoryStreamList      = new ArrayList<>();
        // All three lists are allocated even for kinds the caller suppressed. The caller then
        // always gets three non-null lists on success, and the callbacks can append to any of them
        // without a null check.
        _tempHistorySnapshotList    = new ArrayList<>();
        _tempHistoryEventList       = new ArrayList<>();

        // Retrieve the data
        if(FrontendRecorder.CtrlHistoryGet(_ctx, handle, filterByDateRecordedFrom, filterByDateRecordedTo, suppressStreams, suppressSnapshots, suppressEvents, this) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            // Items already added are discarded; all three list arguments are null.
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onHistoryGetCompletion(error, null, null, null);
                }
            });

            return;
        }

        // Submit the data to the caller
        final ArrayList<RecorderHistoryStreamItem>      historyStreamList   = _tempHistoryStreamList;
        // The three lists are captured together, so the lists posted all come from the same
        // backend call.
        final ArrayList<RecorderHistorySnapshotItem>    historySnapshotList = _tempHistorySnapshotList;
        final ArrayList<RecorderHistoryEventItem>       historyEventList    = _tempHistoryEventList;
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onHistoryGetCompletion(null, historyStreamList, historySnapshotList, historyEventList);
            }
        });
    }

    /**
     * Entry point for the historyRange() operation which executes asynchronously on the worker thread
     *
     * @param handle[i] Handle of the producer whose history to enumerate
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderHistoryRangeCompletion} instance which is to be invoked after the completion of the 'history:range' operation
     */
    private void handleHistoryRange(String handle, final Handler target, final RecorderHistoryRangeCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Both dates are 0 on failure. A success without any onCtrlHistoryRange
                    // callback also reports 0 and 0, so the null error is the only reliable sign
                    // of success.
                    complete.onHistoryRangeCompletion(error, 0, 0);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Initialize result
        _tempDateRecordedFrom   = 0;
        // Reset so that a range from an earlier call is never reported again.
        _tempDateRecordedTo     = 0;

        // Retrieve the data
        if(FrontendRecorder.CtrlHistoryRange(_ctx, handle, this) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onHistoryRangeCompletion(error, 0, 0);
                }
            });

            return;
        }

        // Submit the data to the caller
        final long dateRecordedFrom = _tempDateRecordedFrom;
        // Copied into locals for the same reason as the producer handle: the fields may be
        // overwritten by the next task before the Runnable runs.
        final long dateRecordedTo   = _tempDateRecordedTo;
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onHistoryRangeCompletion(null, dateRecordedFrom, dateRecordedTo);
            }
        });
    }

    /**
     * Entry point for the historyDelete() operation which executes asynchronously on the worker thread
     *
     * @param handle[i] Handle of the producer whose history to truncate
     * @param dateRecordedFrom[i] Start date of the temporal range of records to remove
     * @param dateRecordedTo[i] End date of the temporal range of records to remove
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderHistoryDeleteCompletion} instance which is to be invoked after the completion of the 'history:delete' operation
     */
    private void handleHistoryDelete(String handle, long dateRecordedFrom, long dateRecordedTo, final Handler target, final RecorderHistoryDeleteCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onHistoryDeleteCompletion(error);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Try to delete the records
        if(FrontendRecorder.CtrlHistoryDelete(_ctx, handle, dateRecordedFrom, dateRecordedTo) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onHistoryDeleteCompletion(error);
                }
            });

            return;
        }

        // Submit success to the caller
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onHistoryDeleteCompletion(null);
            }
        });
    }

    /**
     * Entry point for the compilationCreate() operation which executes asynchronously on the worker thread
     *
     * @param handle[i] Handle of the producer whose footage to archive
     * @param name[i]   Friendly name of the compilation job
     * @param utcOffset[i]  Offset from UTC
     * @param mode[i]   Compilation mode
     * @param dateFrom[i]   Start date of the archival period
     * @param dateTo[i] End date of the archival period
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderCompilationCreateCompletion} instance which is to be invoked after the completion of the 'compilation:create' operation
     */
    private void handleCompilationCreate(String handle, String name, int utcOffset, int mode, long dateFrom, long dateTo, final Handler target, final RecorderCompilationCreateCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The job identifier is null on every failure path.
                    complete.onCompilationCreateCompletion(error, null);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Initialize result
        _tempJob = null;

        // Try to create the compilation job
        if(FrontendRecorder.CtrlCompilationCreate(_ctx, handle, name, utcOffset, mode, dateFrom, dateTo, this) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onCompilationCreateCompletion(error, null);
                }
            });

            return;
        }

        // Submit the data to the caller
        final String job = _tempJob;
        // job is null on success if the backend never calls onCtrlCompilationCreate, because
        // _tempJob was reset before the call.
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onCompilationCreateCompletion(null, job);
            }
        });
    }

    /**
     * Entry point for the compilationCancel() operation which executes asynchronously on the worker thread
     *
     * @param job[i]    Server-assigned identifier of the compilation job to cancel
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderCompilationCancelCompletion} instance which is to be invoked after the completion of the 'compilation:cancel' operation
     */
    private void handleCompilationCancel(String job, final Handler target, final RecorderCompilationCancelCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onCompilationCancelCompletion(error);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Try to cancel the compilation job
        if(FrontendRecorder.CtrlCompilationCancel(_ctx, job) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onCompilationCancelCompletion(error);
                }
            });

            return;
        }

        // Submit success to the caller
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onCompilationCancelCompletion(null);
            }
        });
    }

    /**
     * Entry point for the compilationDelete() operation which executes asynchronously on the worker thread
     *
     * @param job[i]    Server-assigned identifier of the compilation job to delete
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderCompilationDeleteCompletion} instance which is to be invoked after the completion of the 'compilation:delete' operation
     */
    private void handleCompilationDelete(String job, final Handler target, final RecorderCompilationDeleteCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onCompilationDeleteCompletion(error);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Try to delete the compilation job
        if(FrontendRecorder.CtrlCompilationDelete(_ctx, job) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onCompilationDeleteCompletion(error);
                }
            });

            return;
        }

        // Submit success to the caller
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onCompilationDeleteCompletion(null);
            }
        });
    }

    /**
     * Entry point for the compilationGet() operation which executes asynchronously on the worker thread
     *
     * @param handle[i] Handle of the producer whose compilation jobs to enumerate
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderCompilationGetCompletion} instance which is to be invoked after the completion of the 'compilation:get' operation
     */
    private void handleCompilationGet(String handle, final Handler target, final RecorderCompilationGetCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onCompilationGetCompletion(error, null);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Initialize result
        _tempCompilationList = new ArrayList<>();

        // Retrieve the data
        if(FrontendRecorder.CtrlCompilationGet(_ctx, handle, this) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onCompilationGetCompletion(error, null);
                }
            });

            return;
        }

        // Submit the data to the caller
        final ArrayList<RecorderCompilationItem> compilationList = _tempCompilationList;
        // Same ownership rule as for producer:get: each task assigns a fresh list and hands it
        // over without a copy.
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onCompilationGetCompletion(null, compilationList);
            }
        });
    }

    /**
     * Entry point for the contractCreate() operation which executes asynchronously on the worker thread
     *
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderContractCreateCompletion} instance which is to be invoked after the completion of the 'contract:create' operation
     */
    private void handleContractCreate(final Handler target, final RecorderContractCreateCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onContractCreateCompletion(error, null);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Initialize result
        _tempContractNumber = null;

        // Try to create the contract
        if(FrontendRecorder.CtrlContractCreate(_ctx, this) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onContractCreateCompletion(error, null);
                }
            });

            return;
        }

        // Submit the data to the caller
        final String contractNumber = _tempContractNumber;
        // contractNumber is null on success if no onCtrlContractCreate arrived, because
        // _tempContractNumber was reset before the call.
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onContractCreateCompletion(null, contractNumber);
            }
        });
    }

    /**
     * Entry point for the contractAssign() operation which executes asynchronously on the worker thread
     *
     * @param number[i] Server-assigned identifier of the contract to assign
     * @param handle[i] Handle of the producer for which to assign the contract
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderContractAssignCompletion} instance which is to be invoked after the completion of the 'contract:assign' operation
     */
    private void handleContractAssign(String number, String handle, final Handler target, final RecorderContractAssignCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onContractAssignCompletion(error);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Try to assign the contract
        if(FrontendRecorder.CtrlContractAssign(_ctx, number, handle) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onContractAssignCompletion(error);
                }
            });

            return;
        }

        // Submit success to the caller
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onContractAssignCompletion(null);
            }
        });
    }

    /**
     * Entry point for the contractUpdate() operation which executes asynchronously on the worker thread
     *
     * @param number[i] Server-assigned identifier of the contract to update
     * @param tokenCharge[i] Charge token to apply to the contract
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderContractUpdateCompletion} instance which is to be invoked after the completion of the 'contract:update' operation
     */
    private void handleContractUpdate(String number, String tokenCharge, final Handler target, final RecorderContractUpdateCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onContractUpdateCompletion(error);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Try to update the contract
        if(FrontendRecorder.CtrlContractUpdate(_ctx, number, tokenCharge) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onContractUpdateCompletion(error);
                }
            });

            return;
        }

        // Submit success to the caller
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onContractUpdateCompletion(null);
            }
        });
    }

    /**
     * Entry point for the contractDelete() operation which executes asynchronously on the worker thread
     *
     * @param number[i] Server-assigned identifier of the contract to delete
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderContractDeleteCompletion} instance which is to be invoked after the completion of the 'contract:delete' operation
     */
    private void handleContractDelete(String number, final Handler target, final RecorderContractDeleteCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onContractDeleteCompletion(error);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Try to delete the contract
        if(FrontendRecorder.CtrlContractDelete(_ctx, number) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onContractDeleteCompletion(error);
                }
            });

            return;
        }

        // Submit success to the caller
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onContractDeleteCompletion(null);
            }
        });
    }

    /**
     * Entry point for the contractGet() operation which executes asynchronously on the worker thread
     *
     * @param number[i] Server-assigned identifier of the contract to get; may be {@code null}
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderContractGetCompletion} instance which is to be invoked after the completion of the 'contract:get' operation
     */
    private void handleContractGet(String number, final Handler target, final RecorderContractGetCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onContractGetCompletion(error, null);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Initialize result
        _tempContractList = new ArrayList<>();

        // Retrieve the data
        if(FrontendRecorder.CtrlContractGet(_ctx, number, this) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onContractGetCompletion(error, null);
                }
            });

            return;
        }

        // Submit the data to the caller
        final ArrayList<RecorderContractItem> contractList = _tempContractList;
        // Same ownership rule as for producer:get: each task assigns a fresh list and hands it
        // over without a copy.
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onContractGetCompletion(null, contractList);
            }
        });
    }

    /**
     * Entry point for the lookupHlsPlaylist() operation which executes asynchronously on the worker thread
     *
     * @param handle[i] Handle of the producer
     * @param dateStart[i] Start date of the playlist to retrieve
     * @param dateEnd[i] End date of the playlist to retrieve
     * @param byteRanges[i] Set to TRUE to enable addressing video stream segments by byte ranges, FALSE to enable queries based on query-string style arguments
     * @param target[i] {@link Handler} instance to which {@code complete} has to be 'posted' by the asynchronous execution thread
     * @param complete[i]   {@link RecorderLookupHlsPlaylistCompletion} instance which is to be invoked after the completion of the 'lookup:hls:playlist' operation
     */
    private void handleLookupHlsPlaylist(String handle, long dateStart, long dateEnd, boolean byteRanges, final Handler target, final RecorderLookupHlsPlaylistCompletion complete)
    {
        // Try to authenticate
        if(login() == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onLookupHlsPlaylistCompletion(error, null);
                }
            });

            // Clean up
            cleanup();

            return;
        }

        // Initialize result
        _tempUrl = null;

        // Try to look up the playlist
        if(FrontendRecorder.CtrlLookupHlsPlaylist(_ctx, handle, dateStart, dateEnd, byteRanges, this) == false)
        {
            // Capture the error message and submit it to the caller
            final String error = getError();
            target.post(new Runnable()
            {
                @Override
                public void run()
                {
                    complete.onLookupHlsPlaylistCompletion(error, null);
                }
            });

            return;
        }

        // Submit the data to the caller
        final String url = _tempUrl;
        // url is null on success if no onCtrlLookupHlsPlaylist arrived, because _tempUrl was reset
        // before the call.
        target.post(new Runnable()
        {
            @Override
            public void run()
            {
                complete.onLookupHlsPlaylistCompletion(null, url);
            }
        });
    }

    /**
     * Clean up the backend context
     */
    private void cleanup()
    {
        // Clean up
        if(_ctx != 0)
            FrontendRecorder.CtrlDestroy(_ctx);

        // Object was deleted, update state
        _ctx = 0;
    }

    /**
     * Initialize the backend context and login
     */
    private boolean login()
    {
        // Already initialized and logged in
        if(_ctx != 0)
            return true;

        // Init the backend
        _ctx = FrontendRecorder.CtrlInit(_production);
        // Zero means CtrlInit could not create a context; the caller's getError() then has nothing
        // to query and reports "Unknown error". A failed CtrlLogin below leaves _ctx nonzero, so
        // the caller can still read the backend's message; every caller then runs cleanup(). The
        // early return above treats any existing context as logged in and reuses it without
        // another CtrlLogin, so only cleanup() forces a new login.
        if(_ctx == 0)
            return false;

        // Try to login
        if (FrontendRecorder.CtrlLogin(_ctx, _username, _password) == false)
            return false;

        // Backend properly initialized and logged in
        return true;
    }

    /**
     * Fetch and return the last error message from the backend
     */
    private String getError()
    {
        // Assume an unknown error
        String error = "Unknown error";

        // Check if object pointer is valid
        if (_ctx != 0)
        {
            // Query the error
            String backendError = FrontendRecorder.CtrlError(_ctx);
            // A null or empty backend message also falls back to "Unknown error", so a failure
            // always reaches the caller with a non-null, non-empty text.
            if (backendError != null && backendError.length() > 0)
                error = backendError;
        }

        return error;
    }

    /***********************************************************************************************
     *                                         Callback bridge
     **********************************************************************************************/

    @Override
    public void onCtrlProducerCreate(String handle, String password)
    {
        // The task reads the _temp* fields right after the matching FrontendRecorder.Ctrl* call
        // returns, so these callbacks must arrive during that call on the worker thread. A
        // callback arriving later would be lost, or would land in the fields of whatever task runs
        // next.
        _tempHandle     = handle;
        _tempPassword   = password;
    }

    @Override
    public void onCtrlProducerGet(String handle, String name, long dateCreated, long dateLastTransmission)
    {
        // _tempProducerList must already hold the list allocated by handleProducerGet. A call
        // arriving outside that task would add to the list the previous caller already received,
        // or fail on null if no producer:get has run yet.
        _tempProducerList.add(new RecorderProducerItem(handle, name, dateCreated, dateLastTransmission));
    }

    @Override
    public void onCtrlHistoryGetStream(String videoUrl, long dateStart, long dateEnd)
    {
        // Appends, so several stream items accumulate in the order the backend reports them.
        _tempHistoryStreamList.add(new RecorderHistoryStreamItem(videoUrl, dateStart, dateEnd));
    }

    @Override
    public void onCtrlHistoryGetSnapshot(String imageUrl, long dateRecorded)
    {
        // Appends to the snapshot list allocated by handleHistoryGet; it is never null while that
        // task's backend call runs.
        _tempHistorySnapshotList.add(new RecorderHistorySnapshotItem(imageUrl, dateRecorded));
    }

    @Override
    public void onCtrlHistoryGetEvent(int eventType, long dateRecorded)
    {
        // Appends to the event list allocated by handleHistoryGet; eventType is stored as given.
        _tempHistoryEventList.add(new RecorderHistoryEventItem(eventType, dateRecorded));
    }

    @Override
    public void onCtrlHistoryRange(long dateRecordedFrom, long dateRecordedTo)
    {
        // Overwrites, so if the range is reported more than once during one call, the last values
        // win.
        _tempDateRecordedFrom   = dateRecordedFrom;
        _tempDateRecordedTo     = dateRecordedTo;
    }

    @Override
    public void onCtrlCompilationCreate(String job)
    {
        // Overwrites; the last job reported during the call is the one posted.
        _tempJob = job;
    }

    @Override
    public void onCtrlCompilationGet(String job, String name, int utcOffset, int mode, int state, String url, long dateCreated, long dateStart, long dateEnd)
    {
        // Appends to the list that handleCompilationGet allocated just before its backend call.
        _tempCompilationList.add(new RecorderCompilationItem(job, name, utcOffset, mode, state, url, dateCreated, dateStart, dateEnd));
    }

    @Override
    public void onCtrlContractCreate(String number)
    {
        // Overwrites; the last number reported during the call is the one posted.
        _tempContractNumber = number;
    }

    @Override
    public void onCtrlContractGet(String number, String tokenCharge, int type, int term, long dateCreated, long dateRenewed, long dateValid, String assignedHandle)
    {
        // Appends to the list that handleContractGet allocated just before its backend call;
        // assignedHandle is stored as given.
        _tempContractList.add(new RecorderContractItem(number, tokenCharge, type, term, dateCreated, dateRenewed, dateValid, assignedHandle));
    }

    @Override
    public void onCtrlLookupHlsPlaylist(String url)
    {
        // Overwrites; the last URL reported during the call is the one posted.
        _tempUrl = url;
    }
}
