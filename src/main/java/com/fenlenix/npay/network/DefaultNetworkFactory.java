/*
 * Adapts the shared connector's motif client to the SDK's network interfaces. The constructor
 * initializes the shared connector provider from the Cordova preferences and must run before
 * getNetworkManager, which reads the shared server manager. Each manager wraps a client bound to
 * one app domain and app name, forwards session calls to it, and turns SDK service and operation
 * requests into motif requests. Results return through ListenerAdapter, which passes on the
 * response header on success and maps connector error codes onto SDK network error categories on
 * failure.
 */
package com.fenlenix.npay.network;

import android.content.Context;
import android.os.Bundle;

import com.fenlenix.de.motifconnector.IDEServerManager;
import com.fenlenix.de.motifconnector.config.DEConnectorProvider;
import com.fenlenix.de.motifconnector.nativekit.DEMotifRequest;
import com.fenlenix.de.motifconnector.nativekit.DEMotifRequestCallback;
import com.fenlenix.de.motifconnector.nativekit.DEMotifResponse;
import com.fenlenix.de.motifconnector.nativekit.IDEMotifClient;
import com.fenlenix.de.motifconnector.nativekit.error.IDEError;
import com.fenlenix.de.motifconnector.nativekit.impl.DEDefaultMotifClient;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;
import com.fenlenix.de.utility.preferences.ConfigPreferences;
import com.fenlenix.nexi.pay.sdk.network.Operation;
import com.fenlenix.nexi.pay.sdk.network.Service;
import com.fenlenix.nexi.pay.sdk.network.interfaces.NPayNetworkManager;
import com.fenlenix.nexi.pay.sdk.network.interfaces.NPayNetworkProvider;

import org.apache.cordova.CordovaPreferences;
import org.json.JSONObject;
import org.slf4j.Logger;

public class DefaultNetworkFactory implements NPayNetworkProvider.Factory {

    /**
     * Copies every Cordova preference into ConfigPreferences and initializes the shared connector
     * with it; this acts on global state, so building a second factory calls initialize again.
     */
    public DefaultNetworkFactory(Context context, CordovaPreferences cordovaPreferences){
        ConfigPreferences configPrefs = new ConfigPreferences(cordovaPreferences.getAll());
        DEConnectorProvider.initialize(context,configPrefs);
    }

    /**
     * Each call builds a new wrapper over the shared server manager.
     */
    @Override
    public NPayNetworkManager getNetworkManager(String appDomain, String appName) {
        IDEServerManager serverManager = DEConnectorProvider.getSharedInstance();
        return new MotifClientWrapper(serverManager, appDomain, appName);
    }


    private static class MotifClientWrapper implements NPayNetworkManager {

        private IDEMotifClient motifClient;
        private final String domain;
        private final String app;

        public MotifClientWrapper(IDEServerManager serverManager, String domain, String app){
            // The client constructor takes app before domain, the reverse of this constructor's
            // parameter order.
            this.motifClient = new DEDefaultMotifClient(serverManager, app, domain);
            this.domain = domain;
            this.app = app;
        }

        @Override
        public void setSessionId(String sessionId) {
            motifClient.forceSessionId(sessionId);
        }

        @Override
        public boolean isSessionAvailable() {
            return motifClient.isSessionAvailable();
        }

        @Override
        public void clearSession() {
            // The session is cleared by forcing a null session id on the client.
            motifClient.forceSessionId(null);
        }

        @Override
        public void sendApiRequest(Service service, Operation operation, boolean sidNeeded, JSONObject body,
                                   Listener listener) {

            // The service and operation are sent under their default names.
            String serviceName = service.getDefaultServiceName();
            String operationName = operation.getDefaultName();

            DEMotifRequest request = new DEMotifRequest(
                    this.domain,
                    this.app,
                    serviceName,
                    operationName,
                    sidNeeded,
                    body);

            // A new adapter is made for each request, so each callback reaches the listener of the
            // call that sent it.
            DEMotifRequestCallback adaptListener = new ListenerAdapter(listener);
            motifClient.postRequest(request, adaptListener);
        }
    }


    private static class ListenerAdapter implements  DEMotifRequestCallback {
        private static final Logger LOGGER = DELoggerFactory.getLogger(ListenerAdapter.class);
        private NPayNetworkManager.Listener listener;

        private ListenerAdapter(NPayNetworkManager.Listener listener){
            this.listener = listener;
        }

        @Override
        public void onSuccess(DEMotifResponse response, DEMotifRequest request) {
            LOGGER.debug("onSuccess: {}", response);
            // Only the response header is passed to the listener; the response body and the
            // request are not used.
            JSONObject jsonObject = response.getHeader();
            listener.onSuccess(jsonObject);
        }

        @Override
        public void onError(IDEError ecpError) {
            LOGGER.debug("onError: {}", ecpError);
            com.fenlenix.nexi.pay.sdk.network.NetworkError.Category category;

            Bundle bundle = new Bundle();
            String motifInternalError = null;

            // Network failures map to CONNECTIVITY, both parse errors to PARSE_ERROR, missing or
            // invalid sessions to SESSION_EXPIRED_OR_INVALID, and everything else to OTHER. Only
            // MotifError supplies an internal code and a response header for the data bundle.
            switch (ecpError.getErrorCode()) {
                case NetworkError:
                    category = com.fenlenix.nexi.pay.sdk.network.NetworkError.Category.CONNECTIVITY;
                    break;
                case ResponseParseError:
                case RequestParseError:
                    category = com.fenlenix.nexi.pay.sdk.network.NetworkError.Category.PARSE_ERROR;
                    break;
                case MotifError:
                    category = com.fenlenix.nexi.pay.sdk.network.NetworkError.Category.MOTIF_ERROR;
                    motifInternalError = ecpError.getMotifInternalError();
                    putResponseInData(bundle, ecpError.getMotifError());
                    break;
                case NoSidError:
                case InvalidSessionError:
                    category = com.fenlenix.nexi.pay.sdk.network.NetworkError.Category.SESSION_EXPIRED_OR_INVALID;
                    break;
                case PropertyNotFound:
                case InternalError:
                case GenericError:
                    category = com.fenlenix.nexi.pay.sdk.network.NetworkError.Category.OTHER;
                    break;
                default:
                    category = com.fenlenix.nexi.pay.sdk.network.NetworkError.Category.OTHER;
                    break;
            }
            // fall back to the category name when no motif error code is available
            String errorCode =(motifInternalError==null)?category.getName():motifInternalError;

            String errorMessage = ecpError.getErrorMessage();
            // The data bundle is always attached, and it stays empty unless the MotifError branch
            // filled it.
            com.fenlenix.nexi.pay.sdk.network.NetworkError.Builder builder = com.fenlenix.nexi.pay.sdk.network.NetworkError.newBuilder(category)
                    .setErrorCode(errorCode).setErrorMessage(errorMessage).setData(bundle);
            listener.onFail(builder.build());
        }

        /**
         * Stores the header's JSON text under MOTIF_RESPONSE_HEADER; a missing response or header
         * leaves the bundle unchanged.
         */
        private void putResponseInData(Bundle bundle, DEMotifResponse response) {
            if(response != null) {
                JSONObject header = response.getHeader();
                if(header != null) {
                    bundle.putString("MOTIF_RESPONSE_HEADER", header.toString());
                }
            }
        }


    }
}
