package com.fenlenix.androidwallets.gpay;

import android.content.Context;

import com.fenlenix.androidwallets.gpay.task.ApiClientWrapper;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import org.slf4j.Logger;

/**
 * Utility class to provide accessible {@link com.fenlenix.androidwallets.gpay.task.ApiClientWrapper} instance.
 */
public class ClientProvider {

    /**
     * Logger instance
     */
    private static final Logger LOGGER = DELoggerFactory.getLogger(ClientProvider.class);

    /**
     * Hidden constructor
     */
    private ClientProvider() {

    }

    /**
     * Create a new instance of  {@link com.fenlenix.androidwallets.gpay.task.ApiClientWrapper} instance.
     * @param ctx the context needed to build the {@link com.fenlenix.androidwallets.gpay.task.ApiClientWrapper} istance
     * @return the created instance
     */
    public static ApiClientWrapper get(Context ctx) {
        LOGGER.debug("Get a new ApiClientWrapper");
        // Every call builds a new wrapper with its own GoogleApiClient. Callers that need one
        // shared connection must keep the returned instance themselves.
        return ApiClientWrapper.createInstance(ctx);
    }

}
