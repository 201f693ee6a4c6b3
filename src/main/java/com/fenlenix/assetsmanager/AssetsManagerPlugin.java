/*
 * Cordova plugin that configures the asset manager and serves encrypted local assets to the
 * WebView. The nested AssetConfigInitializer copies Cordova preferences, with their defaults, into
 * a server configuration and into the shared asset manager configuration. initialize reads the
 * encryption flag and, only when it is set, gets the encryption manager. remapUri sends asset
 * paths under the asset base path to this plugin, and handleOpenForRead returns their decrypted
 * content. execute handles a single action, getAssetsInfo, which reports versions and
 * configuration as JSON on Cordova's thread pool.
 */
package com.fenlenix.assetsmanager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.fenlenix.de.assetmanager.DEAssetManager;
import com.fenlenix.de.assetmanager.config.DEAssetManagerConfig;
import com.fenlenix.de.assetmanager.environment.DEEnvironment;
import com.fenlenix.de.assetmanager.security.encryption.DEAssetEncryptionManager;
import com.fenlenix.de.assetmanager.security.encryption.DEAssetSecurityProvider;
import com.fenlenix.de.motifconnector.config.DEConnectorProvider;
import com.fenlenix.de.motifconnector.config.DEServerConfig;
import com.fenlenix.de.utility.Version;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;
import com.fenlenix.de.utility.preferences.ConfigPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * The main plugin class that initializes all necessary configuration for
 * assets management and encryption.
 *
 */
public class AssetsManagerPlugin extends CordovaPlugin {

    /**
     * Initializes the asset manager configuration from the Cordova preferences.
     */
    public static class AssetConfigInitializer {

        /**
         * Only static members are exposed, so the class is never instantiated.
         */
        private AssetConfigInitializer() {

        }

        public static final String ASSET_ENABLE_E2E_ENCRYPTION_KEY = "assetManager.end2EndEncryption";

        public static final String ASSET_MANAGER_ASSETS_NAME_KEY = "assetManager.assetName";

        public static final String ASSET_MANAGER_ENGINE_NAME_KEY = "assetManager.engineName";

        public static final String ASSET_MANAGER_URL_KEY = "assetManager.serverUrl";

        public static final String ASSET_MANAGER_EMBEDDED_DIGEST = "assetManager.embeddedDigest";

        public static final String ASSET_HTTP_TIMEOUT_KEY = "assetManager.httpTimeout";

        public static final String ASSET_RETRY_COUNT_KEY = "assetManager.retryCount";

        public static final String EMBEDDED_ASSETS_VERSION_KEY = "assetManager.embeddedAssetsVersion";

        public static final String ENABLE_ASSET_MANAGER_KEY = "assetManager.enabled";

        public static final String ASSET_MANAGER_MULTIASSET = "assetManager.multiAsset";

        public static final String ASSET_MANAGER_CHECK_ASSETS_INTEGRITY = "assetManager.checkAssetIntegrity";

        public static final String ASSET_MANAGER_DEBUG_ASSETS_INTEGRITY = "assetManager.debugAssetIntegrity";

        /**
         * Private, yet the plugin's initialize also reads it, which the enclosing class may do
         * with its nested class's private members.
         */
        private static final String ASSET_ENCRYPTION_ENABLED_PREF_TAG = "assetManager.assetsEncryption";

        private static final String ASSET_ENCRYPTION_INTEGRITY_CHECK_PREF_TAG = "assetManager.assetsEncryption.integrityCheck";

        /**
         * Not written to the configuration here; AssetsInstaller.install reads this key itself to
         * choose remote update.
         */
        public static final String ENABLE_REMOTE_UPDATE = "assetManager.remoteUpdate";

        /**
         * @param prefs the Cordova preferences to read the configuration from.
         * @param ctx the context used to initialize the connector.
         */
        public static void initAssetConfig(CordovaPreferences prefs, final Context ctx) {
            // Wraps every Cordova preference so that initFromMap can read them; the setters that
            // follow run after it, so the URL, timeout, retry count and encryption flag come from
            // the listed keys or their defaults.
            ConfigPreferences configPrefs = new ConfigPreferences(prefs.getAll());

            DEConnectorProvider.initialize(ctx);
            final DEServerConfig serverConfig = DEServerConfig.DEServerConfigBuilder.initFromMap(configPrefs);
            serverConfig.setServerUrl(prefs.getString(ASSET_MANAGER_URL_KEY, "http://localhost:8080/json"));
            // When the key is missing the timeout is 30 * 1000, that is 30000, and the retry count
            // on the next line is 1.
            serverConfig.setHttpTimeout(prefs.getInteger(ASSET_HTTP_TIMEOUT_KEY, 30 * 1000));
            serverConfig.setRetryCount(prefs.getInteger(ASSET_RETRY_COUNT_KEY, 1));
            serverConfig.setEnableE2EEncryption(prefs.getBoolean(ASSET_ENABLE_E2E_ENCRYPTION_KEY, false));

            DEAssetManagerConfig.getInstance().setServerConfig(serverConfig);
            // The version string is parsed with Version.tryParse; when the key is absent the
            // default string is parsed instead.
            DEAssetManagerConfig.getInstance().setEmbeddedAssetsVersion(Version.tryParse(prefs.getString(EMBEDDED_ASSETS_VERSION_KEY, "0.0.1")));
            // Asset management defaults to enabled, while each other boolean flag here defaults to
            // false.
            DEAssetManagerConfig.getInstance().setEnableAssetManager(prefs.getBoolean(ENABLE_ASSET_MANAGER_KEY, true));
            DEAssetManagerConfig.getInstance().setMultiAssetsEnabled(prefs.getBoolean(ASSET_MANAGER_MULTIASSET, false));
            DEAssetManagerConfig.getInstance().setCheckAssetIntegrity(prefs.getBoolean(ASSET_MANAGER_CHECK_ASSETS_INTEGRITY, false));
            DEAssetManagerConfig.getInstance().setDebugAssetIntegrity(prefs.getBoolean(ASSET_MANAGER_DEBUG_ASSETS_INTEGRITY, false));
            DEAssetManagerConfig.getInstance().setAssetManagerAssetsName(prefs.getString(ASSET_MANAGER_ASSETS_NAME_KEY, ""));
            DEAssetManagerConfig.getInstance().setAssetManagerEngineName(prefs.getString(ASSET_MANAGER_ENGINE_NAME_KEY, ""));
            DEAssetManagerConfig.getInstance().setEmbeddedDigest(prefs.getString(ASSET_MANAGER_EMBEDDED_DIGEST, ""));

            // Uses the same private key as initialize, so the configuration and the plugin's
            // encryptionEnabled field agree.
            DEAssetManagerConfig.getInstance().setEnableAssetEncryption(prefs.getBoolean(ASSET_ENCRYPTION_ENABLED_PREF_TAG, false));
            DEAssetManagerConfig.getInstance().setEnableEncryptedIntegrityCheck(prefs.getBoolean(ASSET_ENCRYPTION_INTEGRITY_CHECK_PREF_TAG, false));
        }

    }


    /**
     * Action aggiuntive per controllo update asset
     */
    private static final String GET_ASSETS_INFO_ACTION = "getAssetsInfo";




    /**
     * Logger instance
     */
    private static final Logger LOGGER = DELoggerFactory.getLogger();



    /**
     * Tag Errore
     */
    private static final String ERROR_CODE_TAG = "errorCode";
    /**
     * Keys of the JSON object built by createErrorResponse.
     */
    private static final String ERROR_MESSAGE_TAG = "errorMessage";



    /**
     * Set only when encryption is enabled; otherwise it stays null, and remapUri checks
     * encryptionEnabled before it touches this field.
     */
    private DEAssetEncryptionManager manager;

    private boolean encryptionEnabled = false;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Init encryption modules
        encryptionEnabled = preferences.getBoolean(AssetConfigInitializer.ASSET_ENCRYPTION_ENABLED_PREF_TAG, false);
        if (encryptionEnabled) {
            // The application context is used to get the encryption manager.
            manager = DEAssetSecurityProvider.getDefault(cordova.getActivity().getApplicationContext());
        }
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext cc) throws JSONException {
        // Returning false for any other action tells Cordova the action is not handled by this
        // plugin.
        if (GET_ASSETS_INFO_ACTION.equals(action)) {
            execGetAssetsInfo(args, cc);
            return true;
        }
        return false;
    }


    /**
     * @param args the action arguments.
     * @param callbackContext the callback to notify with the assets info.
     */
    private void execGetAssetsInfo(JSONArray args, final CallbackContext callbackContext) {
        // The work runs on Cordova's thread pool; any exception is reported through the error
        // callback with code GENERIC_ERROR and the exception message.
        cordova.getThreadPool().execute(new Runnable() {
                                            public void run() {
                                                try {
                                                    JSONObject result = getAssetsInfo();
                                                    callbackContext.success(result);
                                                } catch (Exception e) {

                                                    callbackContext.error(createErrorResponse(GET_ASSETS_INFO_ACTION, "GENERIC_ERROR", e.getMessage()));
                                                }
                                            }
                                        }
        );
    }

    /**
     * With org.json, putting a null value removes the key, so a null exception message leaves
     * errorMessage out of the response; a failed put is only logged, and the object is returned as
     * built so far.
     */
    private JSONObject createErrorResponse(String action, String errorCode, String errorMessage) {
        JSONObject response = new JSONObject();
        try {
            response.put(ERROR_CODE_TAG, errorCode);
            response.put(ERROR_MESSAGE_TAG, errorMessage);
        } catch (Exception e) {
            LOGGER.error("Exception in createErrorResponse", e);
        }
        return response;
    }


    /**
     * @return true if the uri path is under the asset base path.
     */
    private boolean isLocalPath(Uri uri) {
        // Builds a file URI string from the path and does a plain prefix test against the base
        // path; a URI whose path is under that directory matches only if the base path is written
        // in the same file URI form.
        return ("file://" + uri.getPath()).startsWith(DEEnvironment.getAssetBasePath(this.cordova.getActivity().getApplicationContext()));
    }

    @Override
    public Uri remapUri(Uri uri) {
        LOGGER.debug("RemapUri for: {}", uri.getPath());
        // The checks short-circuit in this order, so the encryption manager is asked about skipped
        // paths only when encryption is on and the path is local.
        if (!encryptionEnabled || !isLocalPath(uri) || manager.isToSkip(uri.getPath())) {
            return super.remapUri(uri);
        } else {
            // toPluginUri wraps the URI so that Cordova routes the read back to this plugin's
            // handleOpenForRead.
            return toPluginUri(uri);
        }
    }

    @Override
    public CordovaResourceApi.OpenForReadResult handleOpenForRead(Uri uri) throws IOException {
        // Undoes toPluginUri to get back the file URI that remapUri rewrote.
        Uri fileUri = fromPluginUri(uri);
        Log.i("handleOpenForRead for",fileUri.getPath());
        try {
            // The MIME type comes from the file extension; an unknown extension yields a null
            // type.
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.getPath());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            InputStream clearStream = manager.getDecryptedInputStream(fileUri);
            // The length given to Cordova is the stream's available() value at the time the result
            // is created.
            return new CordovaResourceApi.OpenForReadResult(uri, clearStream, mimeType, clearStream.available(), null);
        } catch (Exception e) {
            LOGGER.error("Error in handleOpenForRead", e.getMessage(), e);
            // Any failure, including decryption, is logged and reported as a missing file.
            throw new FileNotFoundException();
        }
    }


    /**
     * @return the assets versions and configuration as a JSON object.
     */
    private JSONObject getAssetsInfo() throws JSONException {
        // Each value is read from the shared asset manager or configuration at call time, so the
        // JSON reflects the state after any update already applied.
        String currentAssetsVersion = DEAssetManager.getAssetManager().getCurrentVersion().asString();
        String embeddedAssetsVersion = DEAssetManagerConfig.getInstance().getEmbeddedAssetsVersion().asString();
        String assetsManagerAssetsName = DEAssetManagerConfig.getInstance().getAssetManagerAssetsName();
        String assetsManagerEngineName = DEAssetManagerConfig.getInstance().getAssetManagerEngineName();
        String assetsManagerUrl = DEAssetManagerConfig.getInstance().getAssetManagerUrl();
        // The activity is passed here, while isLocalPath passes the application context.
        String assetsBasePath = DEEnvironment.getAssetBasePath(cordova.getActivity());
        // The app version is parsed and written out again through Version, so engineVersion has
        // the same string form as the asset versions.
        String engineVersion = Version.tryParse(DEAssetManager.getAssetManager().getAppVersion()).asString();

        JSONObject result = new JSONObject();
        result.put("currentAssetsVersion", currentAssetsVersion);
        result.put("embeddedAssetsVersion", embeddedAssetsVersion);
        result.put("engineVersion", engineVersion);
        result.put("assetsManagerAssetsName", assetsManagerAssetsName);
        result.put("assetsManagerEngineName", assetsManagerEngineName);
        result.put("assetsBasePath", assetsBasePath);
        result.put("assetsManagerUrl", assetsManagerUrl);

        return result;
    }

}
