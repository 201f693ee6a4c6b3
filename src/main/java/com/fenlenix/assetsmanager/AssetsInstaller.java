/*
 * Runs the asset installation and turns the asset manager's callbacks into AssetsInstallerListener
 * events. install sets up the asset module and its configuration from the Cordova preferences,
 * registers this object as the download progress handler, stores the listener and the remote
 * update flag, and starts an integrity check with this object as its completion listener. When
 * that check ends, onOperationCompleted starts the asset check, whose delegate forwards each
 * outcome to the listener. The download callbacks forward to the same listener, so install must
 * run before any callback arrives.
 */
package com.fenlenix.assetsmanager;

import android.content.Context;

import com.fenlenix.de.assetmanager.DEAppCheckResult;
import com.fenlenix.de.assetmanager.DEAssetManager;
import com.fenlenix.de.assetmanager.DEAssetManagerDelegate;
import com.fenlenix.de.assetmanager.config.DEAssetManagerModuleInitializer;
import com.fenlenix.de.motifconnector.handlers.AssetsDownloadProgressHandler;
import com.fenlenix.de.utility.Utility;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.util.concurrent.Executor;

import org.apache.cordova.CordovaPreferences;
import org.slf4j.Logger;

/**
 * A class that handles all assets download operations.
 *
 */
public class AssetsInstaller implements Utility.OperationCompletedListener<Void>, AssetsDownloadProgressHandler {

    /**
     * Logger instance
     */
    private static final Logger LOGGER = DELoggerFactory.getLogger(AssetsInstaller.class);

    /**
     * The listener used in this operation
     */
    private AssetsInstallerListener listener;

    /**
     * A flag that represent whether remote update is required or not
     */
    private boolean remoteUpdate;

    /**
     * Listener for the asset installation events.
     *
     */
    public interface AssetsInstallerListener {

        /**
         * Called from install before the integrity check starts, on the thread that runs install.
         */
        void onStart();
        void onCompleted();
        /**
         * Forwarded from the asset check's forceAppUpdate outcome; unlike needsAppUpdate, no
         * update handler is passed along.
         */
        void onForceAppUpdate(final DEAppCheckResult result);
        void needsAppUpdate(DEAppCheckResult data, DEAssetManagerDelegate.AppUpdateHandler progress);
        void onAssetsDownloadSuccess();
        void onAssetsDownloadFail();
        /**
         * Receives the file count passed to beginDownload.
         */
        void onAssetsDownloadBegin(int count);
        void onAssetsDownloadProgress(DownloadProgressInfo info);

    }

    /**
     * @param listener the listener notified of the installation events.
     */
    public void install(final AssetsInstallerListener listener, Context ctx, CordovaPreferences prefs) {
        LOGGER.info("install assets begin");
        DEAssetManagerModuleInitializer.initialize(ctx.getApplicationContext());
        AssetsManagerPlugin.AssetConfigInitializer.initAssetConfig(prefs, ctx.getApplicationContext());
        DEAssetManager assetManager = DEAssetManager.getAssetManager();
        assetManager.setAssetsDownloadProgressHandler(this);
        // Stored before checkAssetIntegrity is started, because onOperationCompleted and the
        // progress callbacks all read this field.
        this.listener = listener;
        // Falls back to false when the preference is absent; onOperationCompleted later passes
        // this flag to checkAssets.
        remoteUpdate = prefs.getBoolean(AssetsManagerPlugin.AssetConfigInitializer.ENABLE_REMOTE_UPDATE, false);
        listener.onStart();
        assetManager.setContext(ctx);
        // Passes this object as the completion listener, so the asset check continues in
        // onOperationCompleted.
        assetManager.checkAssetIntegrity(this);
    }

    /**
     * Runs the whole of install as one task on the given executor, so onStart and the setup calls
     * happen on the executor's thread rather than the caller's.
     */
    public void installWithExecutor(final AssetsInstallerListener listener, final Context ctx, final CordovaPreferences prefs, Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                install(listener, ctx, prefs);
            }
        });
    }

    @Override
    public void onOperationCompleted(Void parameter) {
        LOGGER.info("complete first check of integrity");
        final DEAssetManager assetManager = DEAssetManager.getAssetManager();
        // The anonymous delegate gives one path per outcome of the check: completion, forced app
        // update, or optional app update.
        assetManager.checkAssets(new DEAssetManagerDelegate() {

            @Override
            public void checkAssetsCompleted() {
                LOGGER.info("Operation competed");
                listener.onCompleted();
            }

            @Override
            public void forceAppUpdate(DEAppCheckResult data) {
                LOGGER.info("forceAppUpdate  required");
                listener.onForceAppUpdate(data);
            }

            @Override
            public void needsAppUpdate(DEAppCheckResult data, AppUpdateHandler progress) {
                LOGGER.info("needsAppUpdate: manage deferred progress");
                listener.needsAppUpdate(data, progress);
            }
        }, remoteUpdate);
    }

    @Override
    public void beginDownload(int count) {
        LOGGER.info("beginDownload of {} file", count);
        listener.onAssetsDownloadBegin(count);
    }

    @Override
    public void publishProgress(DownloadProgressInfo info) {
        LOGGER.info("publishProgress:", info);
        listener.onAssetsDownloadProgress(info);
    }

    @Override
    public void downloadSuccess() {
        LOGGER.info("downloadSuccess");
        listener.onAssetsDownloadSuccess();
    }

    @Override
    public void downloadFail() {
        LOGGER.error("downloadFail");
        listener.onAssetsDownloadFail();
    }

}
