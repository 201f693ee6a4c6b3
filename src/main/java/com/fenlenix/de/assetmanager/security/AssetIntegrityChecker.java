/*
 * Reads every file under an assets folder into a map sorted by path, then hashes that map into a
 * hex digest. It compares the digest with the expected one and delivers a Result through the main
 * looper. Reading and hashing run on the calling thread; only the listener call is deferred. For
 * deployed assets, the expected digest is shared with updateDigest through AssetStorage under a
 * single key. AssetStorage must therefore be initialised before a Local check, or that check ends
 * as Error.
 */
package com.fenlenix.de.assetmanager.security;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.fenlenix.de.assetmanager.config.DEAssetManagerConfig;
import com.fenlenix.de.assetmanager.storage.AssetStorage;
import com.fenlenix.de.utility.Utility.OperationCompletedListener;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import it.jalritix.bcl.IO.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;

import org.slf4j.Logger;

/**
 * Checks the assets against a SHA-256 digest of their files (relative paths and contents).
 * Embedded assets are compared with {@code assetManager.embeddedDigest}; deployed ones with the
 * digest last stored by {@link #updateDigest(String)}, or, before any update stored one, with the
 * embedded digest they were deployed from.
 */
public class AssetIntegrityChecker {

    private static final Logger LOGGER = DELoggerFactory.getLogger(AssetIntegrityChecker.class);

    /**
     * The key under which updateDigest writes, and check reads, the digest of the deployed assets.
     */
    private static final String DIGEST_KEY = "assets digest";

    public enum Status {Valid, Invalid, Error}

    public enum Source {Local, Embedded}

    private final AssetManager assetManager;

    public AssetIntegrityChecker(Context context) {
        this.assetManager = context.getAssets();
    }

    /**
     * @param path the assets folder: inside the APK assets for {@link Source#Embedded}, on the file
     *             system (absolute, or from the root) for {@link Source#Local}
     */
    public void check(Source source, String path, final OperationCompletedListener<AssetIntegrityCheck.Result> listener) {
        AssetIntegrityCheck.Result result;
        try {
            // Sorted by relative path, so the digest does not depend on the order in which a
            // folder is listed.
            TreeMap<String, byte[]> files = new TreeMap<>();
            if (source == Source.Embedded)
                readEmbedded(path, "", files);
            else
                readLocal(new File("/", path), "", files);

            String digest = digest(files);
            // Embedded checks never read the stored digest. For Local, a missing stored value
            // falls back to the embedded digest.
            String stored = source == Source.Local ? AssetStorage.getInstance().get(DIGEST_KEY) : null;
            String expected = stored != null ? stored : DEAssetManagerConfig.getInstance().getEmbeddedDigest();

            // A null expected digest makes equalsIgnoreCase false, so the result is Invalid. The
            // case-insensitive match also accepts an upper-case stored digest.
            result = new AssetIntegrityCheck.Result(digest.equalsIgnoreCase(expected) ? Status.Valid : Status.Invalid, digest);
        } catch (Exception e) {
            LOGGER.error("Integrity check of {} failed: {}", path, e.getMessage(), e);
            result = new AssetIntegrityCheck.Result(Status.Error, null);
        }
        // handed back on the main thread, as an AsyncTask's onPostExecute would
        final AssetIntegrityCheck.Result checked = result;
        // Posted even when check runs on the main thread, so the listener always runs after check
        // has returned, on a later turn of the looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onOperationCompleted(checked);
            }
        });
    }

    /**
     * Later Local checks compare against this value. A null value leaves nothing stored, which
     * puts the embedded digest back in use.
     */
    public void updateDigest(String digest) {
        AssetStorage.getInstance().set(DIGEST_KEY, digest);
    }

    private void readEmbedded(String path, String relativePath, TreeMap<String, byte[]> files) throws IOException {
        // An asset path with no children is taken as a file and read whole. Otherwise each child
        // is visited, with its name added to both the asset path and the key.
        String[] children = assetManager.list(path);
        if (children == null || children.length == 0) {
            try (InputStream in = assetManager.open(path)) {
                files.put(relativePath, IOUtils.streamToByteArray(in));
            }
            return;
        }
        for (String child : children)
            readEmbedded(path + "/" + child, relativePath + "/" + child, files);
    }

    private void readLocal(File file, String relativePath, TreeMap<String, byte[]> files) throws IOException {
        // Checked first, so a missing folder fails with a message that names it, rather than
        // falling through and being opened as a file.
        if (!file.exists())
            throw new IOException("Missing assets: " + file);
        // listFiles returns null for anything that is not a listable directory; such an entry is
        // read as a file.
        File[] children = file.listFiles();
        if (children == null) {
            try (InputStream in = new FileInputStream(file)) {
                files.put(relativePath, IOUtils.streamToByteArray(in));
            }
            return;
        }
        for (File child : children)
            readLocal(child, relativePath + "/" + child.getName(), files);
    }

    private static String digest(TreeMap<String, byte[]> files) throws NoSuchAlgorithmException {
        // SHA-256 is required in every Java platform, so this checked exception only goes on to
        // check's catch.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (String name : files.keySet()) {
            md.update(name.getBytes(StandardCharsets.UTF_8));
            // A zero byte ends each path, so the boundary between name and contents cannot shift.
            // Without it, path /a with contents bc and path /ab with contents c would feed the
            // same bytes into the hash.
            md.update((byte) 0);
            md.update(files.get(name));
        }
        StringBuilder hex = new StringBuilder();
        // Each of the 32 digest bytes becomes two lower-case hex digits, 64 characters in all; for
        // example, byte 0x0a becomes 0a.
        for (byte b : md.digest())
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
