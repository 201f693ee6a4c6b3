/*
 * Deploys, updates and verifies the app's web assets. checkAssets copies the embedded "www" folder
 * into the app files directory when the stored asset version is older than the embedded one, then
 * asks the server through an app check whether the app or its assets need updating.
 * handleAppCheckMessages either hands an app update to the delegate or starts
 * executeAssetDownload, which backs up the deployed folder before downloading into it. The
 * download listener records the new version or restores the backup, can run the encrypted-asset
 * check, and then refreshes the integrity digest. Asset version and asset URL are shared through
 * AssetStorage. setContext must run before any other call, and most paths end in checkCompleted.
 */
package com.fenlenix.de.assetmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.fenlenix.de.assetmanager.config.DEAssetManagerConfig;
import com.fenlenix.de.assetmanager.environment.DEEnvironment;
import com.fenlenix.de.assetmanager.security.AssetIntegrityCheck;
import com.fenlenix.de.assetmanager.security.AssetIntegrityChecker;
import com.fenlenix.de.assetmanager.security.encryption.AppLocker;
import com.fenlenix.de.assetmanager.security.encryption.EncryptedAssetsIntegrityChecker;
import com.fenlenix.de.assetmanager.storage.AssetStorage;
import com.fenlenix.de.motifconnector.DEServerDelegate;
import com.fenlenix.de.motifconnector.DEServerRequest;
import com.fenlenix.de.motifconnector.DEServerResultFailure;
import com.fenlenix.de.motifconnector.DEServerResultSuccess;
import com.fenlenix.de.motifconnector.IDEServerManager;
import com.fenlenix.de.motifconnector.StreamedAssetDownloadResult;
import com.fenlenix.de.motifconnector.config.DEConnectorProvider;
import com.fenlenix.de.motifconnector.handlers.AssetsDownloadProgressHandler;
import com.fenlenix.de.utility.FileHelpers;
import com.fenlenix.de.utility.Utility;
import com.fenlenix.de.utility.Utility.OperationCompletedListener;
import com.fenlenix.de.utility.Version;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.slf4j.Logger;

public class DEAssetManager {
    private static final Logger LOGGER = DELoggerFactory.getLogger(DEAssetManager.class);

    /**
     * Used both as the folder name inside the APK assets and as the deployed folder under
     * filesRootPath, and as the path checked when integrity runs on embedded assets.
     */
    private static final String EMBEDDED_RELATIVE_PATH = "www";
    // URL of the embedded (not deployed) assets
    private static final String UNDEPLOYED_ASSETS_URL = "file:///android_asset/" + EMBEDDED_RELATIVE_PATH;
    /**
     * Buffer size handed to AssetFiles.copyDirectory when the deployed folder is copied to the
     * backup before a download.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Held weakly so the singleton does not keep a Context alive; every reader calls
     * contextRef.get(), so setContext must have run first.
     */
    private WeakReference<Context> contextRef;

    /**
     * Parsed from the app's versionName in setContext; it is sent in the app check request and
     * passed into DEAppCheckResult.
     */
    private Version engineVersion;

    /**
     * Built in setContext from the asset manager's server configuration; used for both the app
     * check and the asset download.
     */
    private IDEServerManager serverManager;
    private AssetIntegrityChecker integrityChecker;
    /**
     * Only created in setContext when asset encryption is enabled, and only used behind that same
     * flag.
     */
    private EncryptedAssetsIntegrityChecker encryptedAssetsIntegrityChecker;
    private static DEAssetManager assetManager;

    /**
     * App files directory with a trailing separator, so the other paths are plain concatenations,
     * e.g. "/data/.../files/" + "www" for deployed assets and "/data/.../files/" + "backup" for
     * the backup.
     */
    private String filesRootPath;

    /**
     * Replaced on each checkAssets call; every notification checks it for null, so a null delegate
     * just drops the callbacks.
     */
    private DEAssetManagerDelegate assetManagerDelegate;

    private AssetsDownloadProgressHandler assetsDownloadProgressHandler;

    // ASSET INTEGRITY
    private OperationCompletedListener<Void> onIntegrityCheckCompleted;

    /**
     * Failure restores the backup, or falls back to the embedded assets if that fails, and then
     * completes. Success stores the downloaded version, drops the backup and, when configured,
     * verifies the encrypted assets before the digest is refreshed.
     */
    private IDEServerManager.DownloadCompletedListener onAssetDownloadCompletedListener = new IDEServerManager.DownloadCompletedListener() {
        @Override
        public void onCompletion(StreamedAssetDownloadResult downloadResult) {
            LOGGER.info("onAssetDownloadCompletedListener isSuccess: {}", downloadResult.isSuccess());
            if (!downloadResult.isSuccess()) {

                // in case of error we try to switch the current assets with the backup (old) assets
                boolean assetsWhereRestored = RestoreBackup();
                if (!assetsWhereRestored) {

                    // we have no more assets
                    LOGGER.error("[FATAL_ERROR] there was an error while trying to switch the current assets with the backup assets.");
                    // With version zero stored, the next areAssetDeployed compares zero against
                    // the embedded version, so deployAssets copies the embedded assets again.
                    setCurrentVersion(Version.zero());

                    // if the restore operation was not possible we set the app to use the embedded assets
                    AssetStorage.getInstance().set(DEAssetManagerConfig.DE_ASSETS_PATH, UNDEPLOYED_ASSETS_URL);
                }

                // The failure path still notifies the delegate so the lifecycle does not stall.
                checkCompleted();
                return;
            }

            LOGGER.debug("Update asset version");
            // update the current asset version
            Version assetVersion = downloadResult.getDownloadedAssetVersion();
            // The stored version drives the next app check request and the next areAssetDeployed
            // comparison.
            setCurrentVersion(assetVersion);

            // remove backup
            LOGGER.debug("Deleate backup");
            // The backup only matters until a download succeeds; after this a later failure can no
            // longer restore it.
            AssetFiles.delete(getBackupAssetPath());

            // Runs only when both encryption flags are on; in that case setContext has created
            // encryptedAssetsIntegrityChecker.
            if (DEAssetManagerConfig.getInstance().isEnableAssetEncryption() && DEAssetManagerConfig.getInstance().isEnableEncryptedIntegrityCheck()) {
                encryptedAssetsIntegrityChecker.check(new EncryptedAssetsIntegrityChecker.Callback() {
                    @Override
                    public void onCheckSuccess() {
                        LOGGER.debug("onCheckSuccess");
                        completeAssetsUpdate();
                    }

                    @Override
                    public void onCheckFailed(AssetIntegrityChecker.Status error) {
                        LOGGER.error("Detected invalid downloaded assets: {}", error);
                        // On this path checkCompleted is never called, so the delegate gets no
                        // completion.
                        lockApp();
                    }
                });
            } else {
                completeAssetsUpdate();
            }
        }
    };

    /**
     * Shared result listener used by the public checkAssetIntegrity; it reports the status and
     * then fires the pending completion listener.
     */
    private OperationCompletedListener<AssetIntegrityCheck.Result> onIntegrityChecked = new OperationCompletedListener<AssetIntegrityCheck.Result>() {
        @Override
        public void onOperationCompleted(AssetIntegrityCheck.Result result) {
            LOGGER.info("SECURITY_CRITICAL Check assets result: {}", result.status);

            // Toasts appear only when integrity checking and its debug mode are both enabled.
            if (DEAssetManagerConfig.getInstance().isCheckAssetIntegrity() && DEAssetManagerConfig.getInstance().isDebugAssetIntegrity()) {
                if (result.status == AssetIntegrityChecker.Status.Valid)
                    Toast.makeText(contextRef.get(), "Assets are valid!", Toast.LENGTH_SHORT).show();

                if (result.status == AssetIntegrityChecker.Status.Error)
                    Toast.makeText(contextRef.get(), "Error while doing integrity check!", Toast.LENGTH_SHORT).show();

                if (result.status == AssetIntegrityChecker.Status.Invalid)
                    Toast.makeText(contextRef.get(), "Invalid assets!", Toast.LENGTH_SHORT).show();
            }

            // notify the pending completion listener, if any, only once
            if (null != onIntegrityCheckCompleted) {
                onIntegrityCheckCompleted.onOperationCompleted(null);
                // Cleared after the call so a later result cannot notify the same listener twice.
                onIntegrityCheckCompleted = null;
            }
        }
    };

    // singleton: disable constructor
    private DEAssetManager() {
    }

    /**
     * Deletes the current deployed folder, ignoring whether that works, then renames the backup
     * into its place. It returns false when the rename fails, for example when no backup folder
     * exists.
     */
    private boolean RestoreBackup(){
        LOGGER.info("Trying to restore backup assets");

        File currentAsset = new File(getDeployedAssetPath());
        File oldAsset = new File(getBackupAssetPath());

        // here we remove the old asset folder
        FileHelpers.tryDeleteFileOrDirectory(currentAsset);

        // here we switch with the backup
        if (!oldAsset.renameTo(currentAsset))
            return false;

        LOGGER.info("the assets where switched to the backup, successfully");

        return true;
    }

    /**
     * When integrity checking is disabled, the completion runs at once and resultListener is never
     * called. Otherwise the completion is stored for onIntegrityChecked, and the checker reports
     * to resultListener.
     */
    private void checkAssetIntegrity(final OperationCompletedListener<Void> completionListener, OperationCompletedListener<AssetIntegrityCheck.Result> resultListener) {

        // if assets check is not active the completion listener is used to detect the operation completed
        if (!DEAssetManagerConfig.getInstance().isCheckAssetIntegrity()){
            if (completionListener != null) {
                completionListener.onOperationCompleted(null);
            }
            return;
        }

        // stored so that onIntegrityChecked can notify it
        onIntegrityCheckCompleted = completionListener;

        // deployed assets are checked in their local path, otherwise the embedded ones are checked
        AssetIntegrityChecker.Source assetSource = areAssetDeployed() ? AssetIntegrityChecker.Source.Local : AssetIntegrityChecker.Source.Embedded;
        String assetPath = areAssetDeployed() ? DEEnvironment.getAssetBasePath(contextRef.get()).replace("file:///", "") : EMBEDDED_RELATIVE_PATH;

        integrityChecker.check(assetSource, assetPath, resultListener);

    }

    /**
     * Common end point of the lifecycle; success, failure and skipped paths all come through here
     * to tell the delegate.
     */
    private void checkCompleted() {
        // here we notify to the delegate that the operation is completed
        LOGGER.debug("Notify complete operation to assetManager delegate");
        if (assetManagerDelegate != null)
            assetManagerDelegate.checkAssetsCompleted();
    }

    /**
     * Synchronized lazy creation; the instance has no context, paths or server manager until
     * setContext is called.
     */
    public static synchronized DEAssetManager getAssetManager() {
        if (assetManager == null) {
            assetManager = new DEAssetManager();
        }

        return assetManager;
    }

    private String getBackupAssetPath() {
        return filesRootPath + "backup";
    }

    private String getDeployedAssetPath() {
        // assets are deployed in the files directory
        return filesRootPath + EMBEDDED_RELATIVE_PATH;
    }

    /**
     * Creates a fresh server manager from the asset manager's server config on every call;
     * setContext stores one of these.
     */
    public static IDEServerManager getNewServerManagerForAssetsUpdate(Context context) {
        LOGGER.debug("Require connector:", DEAssetManagerConfig.getInstance().getServerConfig());
        return DEConnectorProvider.createNewServerManagerInstance(DEAssetManagerConfig.getInstance().getServerConfig(), context, false);
    }

    /**
     * Pairs the server response with engineVersion and the stored asset version;
     * handleAppCheckMessages reads its update flags.
     */
    private DEAppCheckResult handleAppCheckResponse(DEServerResultSuccess success) {
        Version currentVersion = getCurrentVersion();
        DEAppCheckResult appCheckResult = new DEAppCheckResult(success, engineVersion, currentVersion);

        LOGGER.info("appCheckResult: {}", appCheckResult);

        return appCheckResult;
    }

    /**
     * A lock handler set in the config takes precedence over the default AppLocker.
     */
    private void lockApp() {
        if (DEAssetManagerConfig.getInstance().getLockAppHandler() != null) {
            DEAssetManagerConfig.getInstance().getLockAppHandler().lockApp();
        } else {
            AppLocker.getInstance().lock(contextRef.get());
        }
    }

    private void notifyForceAppUpdate(DEAppCheckResult result) {
        if (assetManagerDelegate != null)
            assetManagerDelegate.forceAppUpdate(result);
    }

    private void notifyNeedsAppUpdate(DEAppCheckResult result, DEAssetManagerDelegate.AppUpdateHandler appUpdateHandler) {
        if (assetManagerDelegate != null)
            assetManagerDelegate.needsAppUpdate(result, appUpdateHandler);
    }

    /**
     * Persists the version in AssetStorage under ASSET_VERSION, where getCurrentVersion reads it
     * back; a null version is logged as null.
     */
    private void setCurrentVersion(Version assetVersion) {
        LOGGER.info("setCurrentVersion to {}", assetVersion != null ? assetVersion.asString() : assetVersion);
        AssetStorage.getInstance().set(DEAssetManagerConfig.ASSET_VERSION, assetVersion);
    }

    /**
     * Re-runs the integrity check on the current assets and stores its digest as the new
     * reference, so later checks accept the freshly downloaded files. When checking is disabled,
     * checkAssetIntegrity calls the completion directly instead of this listener.
     */
    private void updateAssetDigest(final Utility.OperationCompletedListener<Void> completion) {
        checkAssetIntegrity(completion, new Utility.OperationCompletedListener<AssetIntegrityCheck.Result>() {
            @Override
            public void onOperationCompleted(AssetIntegrityCheck.Result result) {
                // in case of an error we don't update the digest
                if (result.status != AssetIntegrityChecker.Status.Error)
                    integrityChecker.updateDigest(result.digest);

                if (completion != null)
                    completion.onOperationCompleted(null);
            }
        });
    }

    /**
     * This function is used before deploy assets.<br>
     * If the value of config parameter {@code isEnableAssetManager()} is {@code false},<br>
     * the assets are not managed and are used directly from their "embedded" location,<br>
     * so they are never considered deployed
     *
     * @return {@code true} if the assets are already deployed, {@code false} otherwise
     */
    public boolean areAssetDeployed() {

        // config is set to disable the asset manager: the embedded assets are used, nothing is deployed
        if (!DEAssetManagerConfig.getInstance().isEnableAssetManager())
            return false;

        // Example: stored 2.1 against embedded 2.0 gives true, so downloaded newer assets survive
        // an app restart. After an app update that embeds 3.0, it gives false and the embedded
        // assets are redeployed.
        Version currentVersion = getCurrentVersion();

        return currentVersion.isHigherEqualThan(DEAssetManagerConfig.getInstance().getEmbeddedAssetsVersion());

    }

    public void checkAssetIntegrity() {
        // Passing null also skips the encrypted-asset check, because that branch requires a
        // completion listener.
        checkAssetIntegrity(null);
    }

    public void checkAssetIntegrity(final OperationCompletedListener<Void> completion) {

        // The encrypted check runs only when both flags are on and a completion listener was
        // given; its success leads on to the regular integrity check.
        if (DEAssetManagerConfig.getInstance().isEnableAssetEncryption() && DEAssetManagerConfig.getInstance().isEnableEncryptedIntegrityCheck() && completion != null) {
            encryptedAssetsIntegrityChecker.check(new EncryptedAssetsIntegrityChecker.Callback() {
                @Override
                public void onCheckSuccess() {
                    Utility.logD("assetEncrypted onCheckSuccess");
                    checkAssetIntegrity(completion, onIntegrityChecked);
                }

                @Override
                public void onCheckFailed(AssetIntegrityChecker.Status error) {
                    Utility.logE("Check fail for error: " + error);
                    // A failed encrypted check locks the app, and the completion listener is never
                    // called.
                    lockApp();
                }
            });
        } else {

            checkAssetIntegrity(completion, onIntegrityChecked);

        }
    }

    public void checkAssets(DEAssetManagerDelegate assetManagerDelegate) {
        checkAssets(assetManagerDelegate, true);
    }

    /**
     * Lifecycle entry point: deploy first, then run the server app check unless execAppCheck is
     * false, which skips the server and completes at once.
     */
    public void checkAssets(DEAssetManagerDelegate assetManagerDelegate, boolean execAppCheck) {
        LOGGER.debug("begin asset management lifecycle");

        // we set the delegate that is going to manage the callback with the result
        this.assetManagerDelegate = assetManagerDelegate;

        // Set to the embedded URL first so that a failed deployment leaves the app reading
        // embedded assets.
        AssetStorage.getInstance().set(DEAssetManagerConfig.DE_ASSETS_PATH, UNDEPLOYED_ASSETS_URL);
        if (deployAssets()) {
            // we can use this value
            AssetStorage.getInstance().set(DEAssetManagerConfig.DE_ASSETS_PATH, "file://" + getDeployedAssetPath());

            if (execAppCheck) {
                // this is the updated lifecycle with asset update
                executeAppCheck();
                return;
            }
            LOGGER.warn("execAppCheck is false: use this condition only for dev purpose");
        }

        // no deployment no update notification completed
        checkCompleted();
    }

    /**
     * Refreshes the integrity digest for the new assets before notifying the delegate.
     */
    protected void completeAssetsUpdate() {
        updateAssetDigest(new OperationCompletedListener<Void>() {
            @Override
            public void onOperationCompleted(Void argument) {
                checkCompleted();
            }
        });
    }

    /**
     * This does the operation only if the assets are not already deployed
     *
     * @return {@code true} if the assets are deployed for runtime usage otherwise {@code false}
     * if it was not possible to deploy the assets because of some unrecoverable error.
     */
    protected boolean deployAssets() {
        LOGGER.debug("begin deploy");
        Version currentVersion = getCurrentVersion();
        // Nothing is copied when the stored version is at least the embedded version.
        if (areAssetDeployed()) {
            LOGGER.debug("No need to deploy assets version {} ; Better assets {} are already deployed",
                    DEAssetManagerConfig.getInstance().getEmbeddedAssetsVersion().asString(), currentVersion.asString());

            return true;
        }

        LOGGER.info("Assets deployment started");

        File assetDir = new File(getDeployedAssetPath());
        // A leftover folder from an older or partial deployment is removed; if deletion fails,
        // this is only logged and the copy still runs.
        if (assetDir.exists()) {
            if (!FileHelpers.tryDeleteFileOrDirectory(assetDir))
                LOGGER.error("Failed to remove the old assets {} while deploying assets {} ",
                        currentVersion.asString(),
                        DEAssetManagerConfig.getInstance().getEmbeddedAssetsVersion().asString());
        }

        boolean success = assetDir.mkdir();
        LOGGER.debug("Created asset directory: {}", success);

        try {
            String baseDirPath = filesRootPath;
            // remove the trailing slash
            if (baseDirPath.endsWith(File.separator))
                baseDirPath = baseDirPath.substring(0, baseDirPath.length() - 1);
            // Copies the APK "www" folder into filesRootPath, which places it at
            // getDeployedAssetPath().
            FileHelpers.copyInternalAssets(EMBEDDED_RELATIVE_PATH, filesRootPath, contextRef.get().getAssets());
        } catch (IOException ex) {
            LOGGER.error("Copy of the embedded assets to memory failed: {}", ex.getMessage(), ex);
            // The version is not updated, so the next launch tries the deployment again, and
            // checkAssets completes using the embedded URL.
            return false;
        }

        // The version is recorded only after the copy succeeded, so an interrupted copy is redone
        // on the next run.
        setCurrentVersion(DEAssetManagerConfig.getInstance().getEmbeddedAssetsVersion());

        return true;
    }

    /**
     * Sends the engine and asset versions to the server. An error ends the lifecycle with assets
     * unchanged, and a success goes through handleAppCheckMessages.
     */
    protected void executeAppCheck() {
        // here we go with the lifecycle execution
        LOGGER.info("Executing app check");

        // start here the appCheck operation
        DEServerRequest appCheckRequest = AssetRequests.appCheckRequest(engineVersion, getCurrentVersion(), serverManager);

        serverManager.Request(appCheckRequest, new DEServerDelegate() {
            @Override
            public void HandleErrorResult(DEServerResultFailure serverResultFailure, DEServerRequest request) {
                LOGGER.error("executeAppCheck handleErrorResult {} - {}", serverResultFailure, serverResultFailure.getFailureDescription());
                // in case of error we have to continue but without updating assets
                checkCompleted();
            }

            @Override
            public void HandleSuccessResult(DEServerResultSuccess serverResultSuccess, DEServerRequest request) {
                LOGGER.debug("APP_CHECK_OPERATION -> Server result successful: ", serverResultSuccess.asString());
                LOGGER.debug("Got the app check result.");
                DEAppCheckResult result = handleAppCheckResponse(serverResultSuccess);
                handleAppCheckMessages(result);
            }

            @Override
            public void onBeforeRetry(DEServerResultFailure oldError, final DEServerRequest request, int attempt, int maxAttempts) {
            }
        });
    }

    /**
     * The deployed folder is first copied to the backup; if that fails, no download starts and the
     * lifecycle ends. The download is written over the deployed path, and its outcome arrives in
     * onAssetDownloadCompletedListener.
     */
    public void executeAssetDownload(final DEAppCheckResult appCheckResult) {
        LOGGER.info("executeAssetDownload");
        Version currentVersion = getCurrentVersion();

        String assetPath = getDeployedAssetPath();
        String backupPath = getBackupAssetPath();

        // back up the current deployed assets so they can be restored if the download fails
        if (!AssetFiles.copyDirectory(assetPath, backupPath, BUFFER_SIZE)) {
            checkCompleted();
            return;
        }

        // start the download operation
        DEServerRequest downloadRequest = AssetRequests.downloadRequest(currentVersion, serverManager);

        // here we have to start the asset download. we push here the path chosen to deploy the assets
        serverManager.downloadAssetsTo(downloadRequest, assetPath, onAssetDownloadCompletedListener, getAssetsDownloadProgressHandler(), new DEServerDelegate() {
            @Override
            public void HandleErrorResult(DEServerResultFailure serverResultFailure, DEServerRequest request) {
                // Request-level failure: checkCompleted is called here, and the deployed assets
                // and the backup copy stay as they are.
                LOGGER.error("Assets download server request fail: HandleErrorResult [ errorCode: {} , failureDescription: {} ]",
                        serverResultFailure.getErrorCode(), serverResultFailure.getFailureDescription());

                // the request failed: no assets were downloaded
                checkCompleted();
            }

            @Override
            public void HandleSuccessResult(DEServerResultSuccess serverResultSuccess, DEServerRequest request) {

            }

            @Override
            public void onBeforeRetry(DEServerResultFailure oldError, final DEServerRequest request, int attempt, int maxAttempts) {
            }
        });
    }

    /**
     * Returns the package versionName, or "" when the lookup throws, for example if the context is
     * gone or the package is not found.
     */
    public String getAppVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = contextRef.get().getPackageManager().getPackageInfo(contextRef.get().getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pInfo != null) {
            return pInfo.versionName;
        }

        return "";
    }

    public AssetsDownloadProgressHandler getAssetsDownloadProgressHandler() {
        return assetsDownloadProgressHandler;
    }

    /**
     * Reads the version persisted by setCurrentVersion from AssetStorage.
     */
    public Version getCurrentVersion() {
        return AssetStorage.getInstance().getVersion(DEAssetManagerConfig.ASSET_VERSION);
    }

    /**
     * Strips the APK asset URL prefix to get the asset name; returns null when opening fails.
     */
    public InputStream getEmbeddedFile(String uri) {
        InputStream fileData = null;
        String newUri = uri.replace("file:///android_asset/", "");

        Utility.logD("getFileByUri ", "newUri: " + newUri);

        try {
            fileData = contextRef.get().getAssets().open(newUri);

        } catch (IOException e) {
            Utility.logE("getEmbeddedFile ", e);
        }

        return fileData;
    }

    public InputStream getFileByURI(String uri) {
        InputStream fileData = null;
        if (uri == null || uri.isEmpty()) {
            LOGGER.error("getFileByURI: Invalid uri => uri is null or empty");
            return null;
        }

        if (!DEAssetManagerConfig.getInstance().isEnableAssetManager()) {


            try {
                // asset manager disabled: read the file from the embedded assets
                String newUri = uri.replace("file:///android_asset/", "");
                LOGGER.debug("getFileByUri -> newUri {}", newUri);
                fileData = contextRef.get().getAssets().open(newUri);

            } catch (Exception e) {
                LOGGER.error("getFileByURI exception: {}", e.getMessage(), e);
            }
        } else {
            try {
                String newUri = uri.replace("file:///", "");
                File urlFile = new File(newUri);
                if (!urlFile.exists()) {
                    LOGGER.error("File not exists. path: {}", newUri);
                }
                fileData = new FileInputStream(urlFile);
            } catch (Exception e) {
                LOGGER.error("getFileByURI exception: {}", e.getMessage(), e);
            }
        }
        return fileData;
    }

    /**
     * Priority is force update, then optional app update, then asset update. A forced update only
     * notifies the delegate and never calls checkCompleted. For an optional update, complete()
     * continues with the asset download or completion, while stop() ends without checkCompleted.
     */
    protected void handleAppCheckMessages(final DEAppCheckResult result) {
        LOGGER.debug("handleAppCheckMessages with {}", result);

        if (result.forceAppUpdate) {
            LOGGER.info("detect forceAppUpdate");
            notifyForceAppUpdate(result);
        } else if (result.needsAppUpdate) {
            LOGGER.info("detect needsAppUpdate");
            notifyNeedsAppUpdate(result, new DEAssetManagerDelegate.AppUpdateHandler() {
                @Override
                public void complete() {
                    LOGGER.info("User require complete of AppUpdateHandler");
                    // if the server says that we have to update the assets we do assets download
                    if (result.needsToUpdateAsset)
                        executeAssetDownload(result);
                    else
                        checkCompleted();
                }

                @Override
                public void stop() {
                    LOGGER.info("User stop default assets update lifecycle");
                }
            });
        } else { // in every other case
            // if the server says that we have to update the assets we do assets download
            if (!result.needsToUpdateAsset)
                checkCompleted();
            else {
                executeAssetDownload(result);
            }
        }
    }

    /**
     * Handler passed to serverManager.downloadAssetsTo to report download progress.
     */
    public void setAssetsDownloadProgressHandler(AssetsDownloadProgressHandler assetsDownloadProgressHandler) {
        this.assetsDownloadProgressHandler = assetsDownloadProgressHandler;
    }

    /**
     * Must run before checkAssets. It builds the server manager from the application context and
     * the integrity checkers, fixes filesRootPath, and parses engineVersion from the app version.
     */
    public void setContext(Context context) {
        LOGGER.debug("setup context");
        this.contextRef = new WeakReference<>(context);

        serverManager = getNewServerManagerForAssetsUpdate(context.getApplicationContext());
        integrityChecker = new AssetIntegrityChecker(context);

        filesRootPath = context.getFilesDir().getPath() + File.separator;
        LOGGER.info("filesRootPath: {}", filesRootPath);


        // The flag is read only here, so turning encryption on later leaves this checker
        // uncreated.
        if (DEAssetManagerConfig.getInstance().isEnableAssetEncryption()) {
            encryptedAssetsIntegrityChecker = new com.fenlenix.de.assetmanager.security.encryption.EncryptedAssetsIntegrityChecker(context);
        }

        engineVersion = Version.tryParse(getAppVersion());

        LOGGER.info("ENGINE_VERSION (APP_VERSION): {}", engineVersion);
    }
}
