/*
 * Static wrappers over FileHelpers for this package. A failed directory copy becomes a logged
 * false rather than an exception.
 */
package com.fenlenix.de.assetmanager;

import com.fenlenix.de.utility.FileHelpers;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;

/**
 * File operations on the deployed assets.
 */
class AssetFiles {

    private static final Logger LOGGER = DELoggerFactory.getLogger(AssetFiles.class);

    private AssetFiles() {
    }

    /**
     * Passes on FileHelpers' own answer unchanged.
     */
    static boolean delete(String path) {
        return FileHelpers.tryDeleteFileOrDirectory(path);
    }

    /**
     * @return {@code true} if the whole directory was copied
     */
    static boolean copyDirectory(String source, String destination, int bufferSize) {
        try {
            FileHelpers.copyFullDirectory(new File(source), new File(destination), bufferSize);
            return true;
        } catch (IOException e) {
            // The exception comes after the three placeholder values, so SLF4J logs its stack
            // trace as well. Only IOException becomes false; other exceptions still propagate.
            LOGGER.error("Copy of {} to {} failed: {}", source, destination, e.getMessage(), e);
            return false;
        }
    }
}
