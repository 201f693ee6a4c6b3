/*
 * Bootstraps the asset manager module: it initializes AssetStorage with the given context and then
 * deletes the app's external cache subdirectory. The purge logs IOExceptions and swallows them, so
 * unmounted storage or a missing cache directory does not stop initialization.
 */
package com.fenlenix.de.assetmanager.config;

import android.content.Context;

import com.fenlenix.de.assetmanager.environment.DEEnvironment;
import com.fenlenix.de.assetmanager.storage.AssetStorage;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import org.slf4j.Logger;

/**
 * Class used to bootstrap the module
 *
 */
public class DEAssetManagerModuleInitializer {

    private static final Logger LOGGER = DELoggerFactory.getLogger(DEAssetManagerModuleInitializer.class);

    /**
     * Initializes the module.
     */
    public static void initialize(Context context) {

        LOGGER.debug("initialize");

        AssetStorage.initialize(context);

        // clean external cache directory
        DEEnvironment.purgeExternalCacheDirectory(context);

    }
}
