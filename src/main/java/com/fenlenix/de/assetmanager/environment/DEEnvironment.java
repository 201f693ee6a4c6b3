package com.fenlenix.de.assetmanager.environment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.fenlenix.de.assetmanager.config.DEAssetManagerConfig;
import com.fenlenix.de.assetmanager.storage.AssetStorage;
import com.fenlenix.de.utility.Device;
import com.fenlenix.de.utility.Version;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

/**
 * Provides information about the environment.
 *
 */
public class DEEnvironment {

    private static final Logger LOGGER = DELoggerFactory.getLogger(DEEnvironment.class);

    /**
     * Gets the version of the application
     *
     * @param context A valid Context
     * @return the version of the app or null if it cannot be obtained
     */
    public static Version getAppVersion(Context context) {
        // A failed package lookup passes an empty string to Version.tryParse.
        return Version.tryParse(getAppVersionString(context));
    }

    /**
     * Gets the version of the application
     *
     * @param context A valid Context
     * @return the version of the app or an empty string if it cannot be obtained
     */
    private static String getAppVersionString(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (info != null) {
            return info.versionName;
        } else {
            return "";
        }
    }

    /**
     * Gets the base path of the currently active assets.
     * <p>
     * This method will return the assets path in this order:
     * <ol>
     * <li>Multi assets</li>
     * <li>Remote assets</li>
     * <li>Deployed assets</li>
     * <li>Default assets</li>
     * </ol>
     * </p>
     *
     * @param context A valid Context.
     * @return the base path of the currently active assets.
     */
    public static String getAssetBasePath(Context context) {

        String assetBasePath;

        // Multi assets is checked first because it makes its own remote, deployed or bundled
        // choice and adds a device subfolder. The later branches apply only when it is off.
        if (DEAssetManagerConfig.getInstance().isMultiAssetsEnabled()) {
            assetBasePath = getMultiAssetBasePath(context);
        } else if (DEAssetManagerConfig.getInstance().isUseRemoteAssets()) {
            // Returned as set, with no subfolder added.
            assetBasePath = DEAssetManagerConfig.getInstance().getRemoteAssetsDirectory();
        } else if (DEAssetManagerConfig.getInstance().isEnableAssetManager()){
            assetBasePath = getDeployedAssetPath();
        }else{
            assetBasePath = getBundledAssetBasePath();
        }

        LOGGER.info("assetBasePath: {}", assetBasePath);

        return assetBasePath;
    }

    /**
     * Gets the path of the assets bundled with the application.
     */
    public static String getBundledAssetBasePath() {
        return DEAssetManagerConfig.DE_ASSETS_BASE_URL;
    }

    /**
     * Gets the path of the currently deployed assets
     */
    public static String getDeployedAssetPath() {
        return AssetStorage.getInstance().get(DEAssetManagerConfig.DE_ASSETS_PATH);
    }

    /**
     * Gets the application external cache directory.
     *
     * @param context A valid Context.
     * @return A File representing the external cache directory.
     * @throws IOException if the external cache directory cannot be obtained.
     */
    public static File getExternalCacheDirectory(Context context) throws IOException {

        String state = Environment.getExternalStorageState();
        // Checked first so an unmounted card raises IOException instead of reaching a null cache
        // dir.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("No external storage mounted.");
        }

        File parentDir = context.getExternalCacheDir();
        if (parentDir == null) {
            throw new IOException("No external cache directory found.");
        }

        // Scoped to a subfolder named after the process, so the purge removes only this folder.
        File dir = new File(parentDir, context.getApplicationInfo().processName);

        if (!dir.exists()) {
            // The mkdirs result is ignored. The isDirectory check below catches both a failed
            // creation and a regular file already at this path.
            dir.mkdirs();
        }

        if (!dir.isDirectory()) {
            throw new IOException("Cannot create the external cache directory.");
        }

        return dir;
    }

    private static String getMultiAssetBasePath(Context context) {

        // compute device subfolder
        double sizeInches = Device.getScreenInches(context);
        // A 6.5 inch or larger screen gets "tablet". A 6.0 inch screen gets "smartphone".
        String deviceSubfolder = sizeInches >= DEAssetManagerConfig.DE_TABLET_INCHES_LIMIT ? DEAssetManagerConfig.DE_ASSETS_TABLET_FOLDER : DEAssetManagerConfig.DE_ASSETS_SMARTPHONE_FOLDER;
        deviceSubfolder = "/" + deviceSubfolder;

        // resolve base path:
        // may be remote assets base path (deployed assets) or local assets (on
        // bundle)
        String basePath;
        if (DEAssetManagerConfig.getInstance().isUseRemoteAssets()) {
            basePath = DEAssetManagerConfig.getInstance().getRemoteAssetsDirectory() + deviceSubfolder;
        } else if(DEAssetManagerConfig.getInstance().isEnableAssetManager()){
            basePath = getDeployedAssetPath() + deviceSubfolder;
        }else{
            basePath = getBundledAssetBasePath() + deviceSubfolder;
        }

        LOGGER.info("MultiAssetBasePath: {}", basePath);

        return basePath;
    }

    /**
     * Removes all the files in the application external cache directory.
     *
     * @param context A Context.
     */
    public static void purgeExternalCacheDirectory(Context context) {

        try {
            File dir = getExternalCacheDirectory(context);
            // Deletes the subfolder itself. The next getExternalCacheDirectory call creates it
            // again.
            FileUtils.deleteDirectory(dir);
        } catch (IOException ex) {
            // Logged only, so startup continues without external storage.
            LOGGER.error("Failed to purge the external cache directory: {}", ex.getMessage(), ex);
        }

    }

    /**
     * Tries to get the application external cache directory.
     *
     * @param context A valid Context.
     * @return The path of the application external cache directory, null
     * otherwise.
     */
    public static File tryGetExternalCacheDirectory(Context context) {

        // Null covers every IOException case: no mounted storage, no cache dir, or a failed
        // creation.
        try {
            return getExternalCacheDirectory(context);
        } catch (IOException ex) {
            return null;
        }

    }
}
