/*
 * Contract for reading asset content as decrypted streams, either for an embedded file name or for
 * a URI given as a Uri or a string, plus a per-file check that reports whether a file should be
 * skipped.
 */
package com.fenlenix.de.assetmanager.security.encryption;

import android.net.Uri;

import java.io.InputStream;

/**
 * Interface used for basic assets decrypt purpose.
 *
 */
public interface DEAssetEncryptionManager {

    public InputStream getDecryptedEmbeddedInputStream(String filename);

    public InputStream getDecryptedInputStream(Uri uri);

    public InputStream getDecryptedInputStream(String uri);

    public boolean isToSkip(String fileName);
}
