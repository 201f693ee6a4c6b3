/*
 * Selects whether download files go to internal or external app storage.
 */
package com.fenlenix.de.motifconnector.nativekit.download;

public enum StorageType {
    INTERNAL, EXTERNAL
}
