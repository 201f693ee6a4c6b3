package com.fenlenix.androidwallets.gpay.task;

import com.google.android.gms.common.ConnectionResult;

/**
 * This interface represent the interface of a task to be executed in {@link ApiClientWrapper}.
 * Each task must implement it's task execution procedure using the {@link com.google.android.gms.common.api.GoogleApiClient}
 * exposed by the {@link ExecutionContext} parameter.
 * Schedule of such task can be done by calling {@link ApiClientWrapper#scheduleTask(GPayTask)}.
 */
public interface GPayTask {

    /**
     * This is the method where the operation are implemented.
     * This method is called by {@link ApiClientWrapper} instance when the {@link ExecutionContext#getClient()} is
     * ready to be used.
     *
     * @param executionContext execution context wrapping the client.
     */
    void onClientConnected(ExecutionContext executionContext);

    /**
     * Called when the {@link com.google.android.gms.common.api.GoogleApiClient} connection fails.
     *
     * @param connectionResult the result of the failed connection.
     */
    void onConnectionFailed(ConnectionResult connectionResult);
}
