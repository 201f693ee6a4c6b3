/*
 * Builds the server manager the library uses and keeps one shared instance of it. Each initialize
 * overload runs ConnectorInitializer, logs the library version and, if a config is given and no
 * shared instance exists yet, creates the shared manager with a shared HTTP client. Once set, the
 * shared instance is never replaced by later initialize calls. createNewServerManagerInstance
 * picks EncryptedDEServer when end-to-end encryption is enabled in the config, else
 * HttpServerManager. getSharedInstance throws IllegalStateException until an initialize call with
 * a non-null config has run.
 */
package com.fenlenix.de.motifconnector.config;

import android.content.Context;

import com.fenlenix.de.motifconnector.HttpServerManager;
import com.fenlenix.de.motifconnector.IDEServerManager;
import com.fenlenix.de.motifconnector.handshake.EncryptedDEServer;
import com.fenlenix.de.utility.Utility;
import com.fenlenix.de.utility.preferences.ConfigPreferences;

public class DEConnectorProvider {

    private static IDEServerManager sharedInstance;

    private DEConnectorProvider() {

    }

    public static IDEServerManager createNewServerManagerInstance(DEServerConfig config, Context appContext,
                                                                    boolean useSharedHttpClient) {
        // Only the encrypted manager is handed the app context, through resetOnContext, before it
        // is returned; the plain HTTP manager is built from the config alone.
        if(config.isEnableE2EEncryption()) {
            EncryptedDEServer encryptedDEServer = new EncryptedDEServer(config,
                useSharedHttpClient);

            encryptedDEServer.resetOnContext(appContext);

            return encryptedDEServer;
        } else {
            return new HttpServerManager(config, useSharedHttpClient);
        }

    }

    /**
     * The shared instance always asks for the shared HTTP client.
     */
    private static IDEServerManager createServerManagerInstance(Context appContext, DEServerConfig config) {

        return createNewServerManagerInstance(config, appContext, true);
    }

    private static void dumpLibraryInfo(Context context) {
        final String ver = String.format("MotifConnector library --> versionCode: %d; versionName: %s", Integer.valueOf(20), "0.5.4");
        Utility.logI(ver);
    }

    public static synchronized IDEServerManager getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("DEConnectorProvider not initialized");
        }
        return sharedInstance;
    }

    public static void initialize(Context appContext) {
        // Passing a null config runs setup and logging only, so the shared instance stays unset
        // and getSharedInstance keeps throwing.
        initializeImpl(appContext, null);
    }

    public static synchronized void initialize(Context appContext, DEServerConfig config) {
        initializeImpl(appContext, config);
    }

    public static synchronized void initialize(Context appContext, ConfigPreferences configPreferences) {
        // The preferences are first turned into a config by initFromMap, so a bad protocol version
        // entry throws before any setup runs.
        DEServerConfig config = DEServerConfig.DEServerConfigBuilder.initFromMap(configPreferences);

        initialize(appContext, config);
    }

    private static void initializeImpl(Context appContext, DEServerConfig config) {
        Utility.logI("DEConnectorProvider init");
        ConnectorInitializer.initialize(appContext);
        dumpLibraryInfo(appContext);
        if (sharedInstance == null && config != null ) {
            sharedInstance = createServerManagerInstance(appContext, config);
        }
    }
}
