/*
 * Serves as a base for wallet providers: it holds the Android context through a weak reference,
 * runs background work on a cached thread pool, and turns an activity's result code and intent
 * extras into an AndroidWalletsError. Subclasses call schedule for asynchronous work and
 * createErrorByActivityResult when handling activity results, and may override
 * resolveWalletSpecificActivityResult to map codes at or above RESULT_FIRST_USER.
 */
package com.fenlenix.androidwallets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;

public abstract class AbstractAndroidWallet implements WalletProvider {

    private static final Logger LOGGER = DELoggerFactory.getLogger(AbstractAndroidWallet.class);

    /**
     * Held weakly so this object does not keep the context alive; getContext then returns null
     * once it has been collected.
     */
    private WeakReference<Context> contextRef;
    private Executor executor;

    public AbstractAndroidWallet(Context context) {
        LOGGER.debug("AbstractAndroidWalletBridge constructor");
        this.contextRef = new WeakReference<>(context);
        initExecutors();
    }

    private void initExecutors() {
        LOGGER.debug("AbstractAndroidWalletBridge initExecutors");
        // A cached pool starts threads as tasks arrive and reuses idle ones, so scheduled tasks
        // are not queued behind each other.
        this.executor = Executors.newCachedThreadPool();
    }

    /**
     * The intent's extras become the error's data bundle; a null intent leaves that data null.
     */
    protected AndroidWalletsError createErrorByActivityResult(int activityResultCode, Intent data, String errorMessage) {
        int errorCode = createActivityResultError(activityResultCode);
        Bundle errorData = (data != null) ? data.getExtras() : null;
        return new AndroidWalletsError(errorCode, errorMessage, errorData);
    }

    /**
     * RESULT_CANCELED (0) maps to CANCELED (7), codes from RESULT_FIRST_USER (1) upward go to the
     * subclass hook, and any other code passes through unchanged, e.g. RESULT_OK (-1) stays -1,
     * which codeAsString reports as "GENERIC_ERROR".
     */
    private int createActivityResultError(int activityResultCode) {
        if (activityResultCode == Activity.RESULT_CANCELED) {
            return AndroidWalletsError.CANCELED;
        } else if (activityResultCode >= Activity.RESULT_FIRST_USER) {
            //Custom error
            return resolveWalletSpecificActivityResult(activityResultCode);
        } else {
            return activityResultCode;
        }
    }

    protected int resolveWalletSpecificActivityResult(int activityResultCode) {
        //Default implementation is GENERIC ERROR
        return AndroidWalletsError.GENERIC_ERROR;
    }

    public Context getContext() {
        return this.contextRef.get();
    }

    protected void schedule(final Runnable runnable) {
        LOGGER.debug("schedule task on thread executor");
        this.executor.execute(runnable);
    }

    @Override
    public boolean isIdVerificationIntent(Intent fromIntent, Activity currentActivity) {
        //Default implementation
        return false;
    }
}
