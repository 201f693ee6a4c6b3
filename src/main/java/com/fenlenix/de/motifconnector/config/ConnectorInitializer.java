/*
 * Sets up the connector library by logging a debug message and then passing the application
 * context to ConnectivityHelper.initialize.
 */
package com.fenlenix.de.motifconnector.config;

import android.content.Context;

import com.fenlenix.de.motifconnector.ConnectivityHelper;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import org.slf4j.Logger;

/**
 * Initialization class for the connector library
 */
public class ConnectorInitializer
{

    private static final Logger logger = DELoggerFactory.getLogger(ConnectorInitializer.class);

    public static void initialize(Context appContext) {
        logger.debug("init");
        ConnectivityHelper.initialize(appContext);
    }
}
