package com.fenlenix.androidwallets.gpay.task;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Interface used from {@link ApiClientWrapper} to be used from {@link com.fenlenix.androidwallets.gpay.task.GPayTask} objects in {@link com.fenlenix.androidwallets.gpay.task.GPayTask#onClientConnected(ExecutionContext)}
 * in order to have accessible GoogleClient context, keeping the Client ownership in the ApiClientWrapper.
 * Moreover the interface has been created to encapsulate the use of the {@link GoogleApiClient}
 * exposing only it's operation.
 * {@link ApiClientWrapper}
 */
public interface ExecutionContext {

    /**
     * Get the internal {@link  GoogleApiClient} bound with this context.
     *
     * @return the {@link GoogleApiClient}
     */
    GoogleApiClient getClient();

    /**
     * Test if the context is ready to be used (client is connected).
     *
     * @return the boolean value to tes if this context is ready to be used.
     */
    boolean isReady();

    /***
     * Release the internal resources.
     */
    void release();


}
