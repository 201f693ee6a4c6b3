/*
 * Sends request objects for a named service and operation through a server manager and keeps a
 * session id between calls. Requests are built from the stored dom and app values or from values
 * passed per call. postRequest attaches the current session id and refuses secure requests when no
 * session is held. It then turns the request's retry policy into a server request config and
 * relays the manager's outcome to the caller's callback. Each successful response is passed to the
 * network session before the callback runs, so the session can update from it. forceSessionId and
 * invalidateSession set that shared session state directly.
 */
package com.fenlenix.de.motifconnector.nativekit.impl;

import android.content.Context;

import com.fenlenix.de.motifconnector.DEServerDelegate;
import com.fenlenix.de.motifconnector.DEServerRequest;
import com.fenlenix.de.motifconnector.DEServerResultFailure;
import com.fenlenix.de.motifconnector.DEServerResultSuccess;
import com.fenlenix.de.motifconnector.IDEServerManager;
import com.fenlenix.de.motifconnector.config.DEConnectorProvider;
import com.fenlenix.de.motifconnector.config.DERequestConfig;
import com.fenlenix.de.motifconnector.config.DEServerConfig;
import com.fenlenix.de.motifconnector.nativekit.DEMotifRequest;
import com.fenlenix.de.motifconnector.nativekit.DEMotifRequestCallback;
import com.fenlenix.de.motifconnector.nativekit.DEMotifResponse;
import com.fenlenix.de.motifconnector.nativekit.DENetworkSession;
import com.fenlenix.de.motifconnector.nativekit.IDEMotifClient;
import com.fenlenix.de.motifconnector.nativekit.error.DEError;
import com.fenlenix.de.motifconnector.nativekit.error.IDEError;
import com.fenlenix.de.motifconnector.nativekit.retry.RetryListener;
import com.fenlenix.de.motifconnector.nativekit.retry.RetryPolicy;
import com.fenlenix.de.motifconnector.nativekit.retry.TimingStrategy;

public class DEDefaultMotifClient implements IDEMotifClient {

    /**
     * Bridges a RetryPolicy to the server layer's retry timing interface. It keeps the policy
     * reference and reads it on each call, so later changes to the policy's strategy or default
     * delay take effect.
     */
    private static class TimingStrategyAdapter implements DERequestConfig.RetryTimingStrategy {

        private final RetryPolicy retryPolicy;

        public TimingStrategyAdapter(RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
        }

        @Override
        public int getRetryTime(int i) {
            // With no timing strategy, every retry gets the same default delay; for example, a
            // policy built with (3, 500) returns 500 for any i.
            TimingStrategy timingStrategy = retryPolicy.getTimingStrategy();
            return timingStrategy != null ? timingStrategy.getRetryDelay(i) : retryPolicy.getDefaultRetryDelay();
        }

    }


    /**
     * Holds the session id that all requests of this client share; a secure request is refused
     * while it has none.
     */
    private DENetworkSession networkSession;
    private IDEServerManager serverManager;

    /**
     * Default app and dom for the three-argument buildRequestForService; they stay null when the
     * two-argument constructor is used.
     */
    private String app;
    private String dom;


    /**
     * The provider is initialized before the manager is fetched, because the manager is then taken
     * from the provider's shared instance.
     */
    public DEDefaultMotifClient(DEServerConfig serverConfig, Context context) {
        DEConnectorProvider.initialize(context, serverConfig);
        serverManager = DEConnectorProvider.getSharedInstance();
        networkSession = new DENetworkSession();

    }

    public DEDefaultMotifClient(DEServerConfig serverConfig, Context context, String app, String dom) {
        DEConnectorProvider.initialize(context, serverConfig);
        this.app = app;
        this.dom = dom;
        serverManager = DEConnectorProvider.getSharedInstance();
        networkSession = new DENetworkSession();
    }

    /**
     * Uses the given manager directly and leaves the connector provider untouched.
     */
    public DEDefaultMotifClient(IDEServerManager serverManager, String app, String dom) {
        this.app = app;
        this.dom = dom;
        this.serverManager = serverManager;
        networkSession = new DENetworkSession();
    }

    @Override
    public DEMotifRequest buildRequestForService(String service, String operation, boolean secure) {
        return new DEMotifRequest(dom, app, service, operation, secure);
    }

    @Override
    public DEMotifRequest buildRequestForService(String app, String dom, String service, String operation, boolean secure) {
        return new DEMotifRequest(dom, app, service, operation, secure);
    }

    @Override
    public void postRequest(DEMotifRequest request, final DEMotifRequestCallback callback, RetryListener retryListener) {

        // A secure request without a session fails at once through callback.onError and is never
        // sent.
        if (request.isSecure() && !networkSession.isSessionAvailable()) {
            IDEError error = new DEError(IDEError.DEErrorCode.NoSidError, "Request is secure but no session is available");
            callback.onError(error);
            return;
        }

        // Non-secure requests still carry the session id whenever one is held.
        if (networkSession.isSessionAvailable()) {
            request.addSessionId(networkSession.getSid());
        }

        // This is null when the request has no retry policy, and the manager then receives a null
        // config.
        DERequestConfig config = createRequestConfig(request);

        DEServerRequest serverRequest = serverManager.buildServerRequest(request.getRequestObject(), config);

        serverManager.Request(serverRequest, new DEServerDelegate() {
            @Override
            public void HandleSuccessResult(DEServerResultSuccess success, DEServerRequest serverRequest) {
                final DEMotifResponse response = DEMotifResponse.fromMotifResult(success);
                DEDefaultMotifClient.this.networkSession.updateWithResponse(response, request);
                // A Motif-level error inside a successful server result is still reported through
                // onError, after the session has already been updated with the response.
                if (response.isMotifError()) {
                    IDEError error = DEError.buildErrorWithMotifResponse(response);
                    callback.onError(error);
                } else
                    callback.onSuccess(response, request);

            }

            @Override
            public void HandleErrorResult(DEServerResultFailure error, DEServerRequest serverRequest) {
                IDEError err = DEError.buildErrorWithError(error);
                callback.onError(err);

            }

            @Override
            public void onBeforeRetry(DEServerResultFailure failure, DEServerRequest serverRequest, int currentRetryCount, int currentRetryDelay) {
                // The listener is optional; the two-argument postRequest passes null, so retries
                // then go unreported.
                if (retryListener != null) {
                    retryListener.onBeforeRetry(currentRetryCount, currentRetryDelay);
                }
            }
        });

    }

    /**
     * Copies the policy's retry count and default delay into a DERequestConfig and attaches the
     * adapter, so each attempt's delay comes from the policy.
     */
    private DERequestConfig createRequestConfig(DEMotifRequest request) {

        if (request == null || request.getRetryPolicy() == null) {
            return null;
        }
        RetryPolicy retryPolicy = request.getRetryPolicy();
        DERequestConfig requestConfig = new DERequestConfig(retryPolicy.getRetryCount(), retryPolicy.getDefaultRetryDelay());
        requestConfig.setTimingStrategy(new TimingStrategyAdapter(retryPolicy));
        return requestConfig;
    }

    @Override
    public void postRequest(DEMotifRequest request, final DEMotifRequestCallback callback) {
        postRequest(request, callback, null);
    }

    @Override
    public void forceSessionId(String sid) {
        networkSession.setSid(sid);
    }

    /**
     * Clears the id, after which secure requests are refused until a session is available again.
     */
    @Override
    public void invalidateSession() {
        networkSession.setSid(null);
    }

    @Override
    public boolean isSessionAvailable() {
        return networkSession.isSessionAvailable();
    }
}
