package com.fenlenix.npay;

import android.app.Application;
import android.content.Context;

import com.fenlenix.nexi.pay.sdk.NPayApiClient;
import com.fenlenix.nexi.pay.sdk.NPayClientConfig;
import com.fenlenix.nexi.pay.sdk.NPayInitializer;
import com.fenlenix.npay.network.NPayNetworkHelper;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.LOG;

/**
 * NPayModule is a singleton class that is used to store the {@link NPayApiClient} instance.
 *
 */
public class NPayModule {

    private static final String LOG_TAG = "NPayModule";

    /**
     * Process-wide; set once by initialize and never replaced.
     */
    private static NPayModule instance;

    private NPayApiClient npayApiClient;

    private NPayClientConfig npayConfig;

    private NPayModule(Application application, CordovaPreferences preferences) {
        LOG.d(LOG_TAG, "constructor start");
        // Network setup runs before the API client is created and initialized; keep this order.
        attachNetwork(application, preferences);
        createNPayApiClientInstance(application, preferences);
    }

    private void attachNetwork(Context context, CordovaPreferences preferences) {
        LOG.d(LOG_TAG, "attachNetwork start");
        NPayNetworkHelper.attachDefaultNetwork(context, preferences);
        LOG.d(LOG_TAG, "attachNetwork end");
    }

    /**
     * Synchronized so concurrent plugin initializations create only one instance. Only the first
     * call's application and preferences are used; later calls change nothing.
     */
    public synchronized static void initialize(Application application, CordovaPreferences preferences) {
        LOG.d(LOG_TAG, "initialize start");
        if (instance == null) {
            LOG.d(LOG_TAG, "instance is null: create NPayModule instance");
            instance = new NPayModule(application, preferences);
        }
        LOG.d(LOG_TAG, "initialize end");
    }

    /**
     * Creates a NPayApiClient instance using the settings loaded from the Cordova preferences.
     * @param context the Android context
     * @param preferences the plugin preferences
     */
    public void createNPayApiClientInstance(Context context, CordovaPreferences preferences) {
        LOG.d(LOG_TAG, "createNPayApiClientInstance start");
        // Calling this again replaces the client and config, but callers that already fetched the
        // client keep the old one.
        npayApiClient = NPayInitializer.newApiClient();
        LOG.d(LOG_TAG, "client initialized");

        npayConfig = NPayPluginConfigHelper.createConfigByPreferences(preferences, context);
        LOG.d(LOG_TAG, "Configuration: " + npayConfig);
        npayApiClient.initialize(context, npayConfig);
    }

    /**
     * Returns the instance of the NPayApiClient.
     * @return the NPayApiClient
     */
    public NPayApiClient getNpayApiClient() {
        return npayApiClient;
    }

    /**
     * Returns the NPayModule instance.
     * @return the NPayModule
     */
    public static NPayModule getInstance() {
        // Must follow initialize, otherwise it throws IllegalArgumentException.
        if (instance == null)
            throw new IllegalArgumentException("NPayModule not initialized: call initialize before");
        return instance;
    }

}
