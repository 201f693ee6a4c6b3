package com.fenlenix.androidwallets.gpay.task;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tapandpay.TapAndPay;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import org.slf4j.Logger;

/**
 * Utility wrapper to decouple GoogleApiClient management from the task execution.
 * <p/>
 * Here an instance of {@link GoogleApiClient} for the TapAndPay API is created and this wrapper is registered
 * as its connection callback.
 * <p/>
 * onConnect event is NOT delivered immediately: to better handle the connection the task manipulating the client
 * MUST be pushed on the wrapper by calling {@link #scheduleTask(GPayTask)}.
 **/
public class ApiClientWrapper
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Logger instance
     */
    private static final Logger LOGGER = DELoggerFactory.getLogger(ApiClientWrapper.class);

    /**
     * Context object to be used in the operations to be executed inside this ApiClientWrapper;
     */
    private final ExecutionContext executionContext;

    /**
     * The client operation to schedule when the client is connected;
     */
    private GPayTask taskToExec;

    /**
     * Constructor to initialize this class with a valid Context.
     *
     * @param context the context used to initialize the google api client.
     */
    public ApiClientWrapper(Context context) {
        // The application context is used so the client does not hold on to a short-lived context
        // such as an activity. This wrapper receives both the connection success and the failure
        // callbacks.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(TapAndPay.TAP_AND_PAY_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The flag is false, so use from another thread in release() only logs a warning and never
        // throws. The context is bound to the thread running this constructor.
        executionContext = new ExecutionContextImpl(googleApiClient, false);
    }

    /**
     * The strategy to be executed by requesting a task execution is the following:
     * <li>if the internal googleApiClient is not connected start an asynch open connection procedure</li>
     * <li>if the internal googleApiClient is already connected the task is immediately executed </li>
     *
     * @param task the task to be scheduled.
     */
    public void scheduleTask(GPayTask task) {
        LOGGER.debug("scheduleTask {}", task);
        if (!executionContext.isReady()) {
            LOGGER.debug("Execution context not ready: delegate scheduling and connect");
            // The task is stored before connect() because the connection callbacks read taskToExec
            // and must find it set.
            execTaskWhenConnected(task);
            executionContext.getClient().connect();
        } else {
            LOGGER.debug("Execution context ready: exec task");
            // Only one task is held. Scheduling another replaces the previous one, which then
            // never runs if it was still waiting for the connection.
            this.taskToExec = task;
            execTask();
        }
    }

    /**
     * Store {@link #taskToExec} which will be executed when the connection operation succeeds.
     *
     * @param task the task to schedule
     */
    private void execTaskWhenConnected(GPayTask task) {
        this.taskToExec = task;
    }

    /**
     * {@inheritDoc}
     * This implementation will execute {@link #taskToExec}.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Runs whichever task was scheduled last. A later successful reconnect() delivers this
        // callback again and so runs that task again.
        execTask();
    }

    /**
     * This method execute the internal GPayTask.
     */
    private void execTask() {
        LOGGER.debug("execTask: notify execution context ready");
        // A task must have been scheduled first. taskToExec is not cleared after it runs.
        taskToExec.onClientConnected(executionContext);
    }

    /**
     * Suspension is ignored here: the task is not told and is not rerun.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * This implementation will notify tha task with the {@link ConnectionResult}.
     *
     * @param connectionResult connection result
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The failure goes only to the last scheduled task. The client itself is left as it is.
        taskToExec.onConnectionFailed(connectionResult);
    }

    /**
     * Disconnect the Client.
     */
    public void disconnect() {
        LOGGER.debug("disconnect GoogleAPiClient in executionContext");
        executionContext.getClient().disconnect();
    }

    /**
     * Create a new instance of this class.
     *
     * @param context the context required to initialize the client.
     * @return the instance created.
     */
    public static ApiClientWrapper createInstance(Context context) {
        return new ApiClientWrapper(context);
    }

    /**
     * Reconnect the internal client: connect it if not connected, otherwise reconnect it.
     */
    public void reconnect() {
        final GoogleApiClient client = executionContext.getClient();
        if (!client.isConnected()) {
            client.connect();
        } else {
            client.reconnect();
        }
    }

    /**
     * Get the internal client.
     *
     * @return the {@link GoogleApiClient} contained in this instance.
     */
    public GoogleApiClient getInternalClient() {
        return executionContext.getClient();
    }

    /**
     * Inner class used to keep track of the {@link GoogleApiClient} instance and to control
     * it's multi-thread use.
     */
    private static class ExecutionContextImpl implements ExecutionContext {

        /**
         * Logger instance
         */
        private static final Logger LOGGER = DELoggerFactory.getLogger(ExecutionContextImpl.class);

        /**
         * Reference to the clientGoogle api client.
         */
        private final GoogleApiClient googleApiClient;

        /**
         * Id of the thread that created this context.
         */
        private final long tid;

        /**
         * Whether a use from a thread other than the creating one throws an exception.
         */
        private final boolean throwExceptionIfDifferentTid;

        /**
         * Constructor.
         *
         * @param googleApiClient the client to bind.
         * @param throwException  whether a use from a different thread throws an exception.
         */
        ExecutionContextImpl(GoogleApiClient googleApiClient, boolean throwException) {
            LOGGER.debug("initialize ExecutionContextImpl");
            this.googleApiClient = googleApiClient;
            this.tid = Thread.currentThread().getId();
            throwExceptionIfDifferentTid = throwException;
            LOGGER.debug("initialize done: bind with thread {}", tid);
        }

        public long getTid() {
            return tid;
        }

        @Override
        public GoogleApiClient getClient() {
            return googleApiClient;
        }

        @Override
        public boolean isReady() {
            // A client that is still connecting does not count as ready.
            return googleApiClient.isConnected();
        }

        @Override
        public void release() {
            LOGGER.debug("Release execution context");
            // Only release() checks the thread. getClient() and isReady() work from any thread.
            checkTid();
            // Also disconnects a connection still in progress. An idle client is left alone.
            if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
                LOGGER.debug("disconnect googleApiClient");
                googleApiClient.disconnect();
            }
        }

        /**
         * Check that the thread that use this object is the same one that created the client
         */
        private void checkTid() {
            // Compares thread ids taken at construction and now. With the flag false, this only
            // logs.
            if (Thread.currentThread().getId() != tid) {
                LOGGER.warn("Invalid multiThread use of Google Api Client");
                if (throwExceptionIfDifferentTid) {
                    LOGGER.debug("concurrent use detected : throwExceptionIfDifferentTid flag is true: throw an exception");
                    throw new IllegalStateException("Invalid multiThread use of Google Api Client");
                }
            }
        }


    }
}
