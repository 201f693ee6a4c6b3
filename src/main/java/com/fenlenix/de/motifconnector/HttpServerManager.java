/*
 * Sends JSON requests by POST to the configured server URL, simple GETs relative to the base URL,
 * and asset downloads, all through one Apache HttpClient. Request applies the proxy and VPN guards
 * and builds the POST with a new request id. executeWithRetry then runs it through a
 * ServerRequestTask whose listener passes success to the delegate and failures to handleFailure.
 * handleFailure either reports the error or schedules another attempt with one fewer retry after a
 * delay on an Android Handler. Each launcher is started directly, or handed to a fixed thread pool
 * when multithreading is enabled.
 */
package com.fenlenix.de.motifconnector;

import android.os.Build;
import android.os.Handler;

import com.fenlenix.de.motifconnector.config.DERequestConfig;
import com.fenlenix.de.motifconnector.config.DEServerConfig;
import com.fenlenix.de.motifconnector.handlers.AssetsDownloadProgressHandler;
import com.fenlenix.de.utility.ProxyDetector;
import com.fenlenix.de.utility.VPNDetector;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * An {@link IDEServerManager} implementation based on the Apache HTTP client.
 *
 */
public class HttpServerManager extends AbstractServerManager {

    private static final Logger LOG = DELoggerFactory.getLogger(HttpServerManager.class);

	/**
	 * Shared by every request launcher and download task this manager creates.
	 */
	protected HttpClient httpClient;

	/**
	 * Null unless multithreading was enabled when the manager was built.
	 */
	protected Executor executor;

	/**
	 * useSharedHttpClient chooses the base class's shared client or a new one. The executor is
	 * created only when multithreading is enabled; otherwise it stays null, and executeRequest
	 * checks the same condition before using it.
	 */
	public HttpServerManager(DEServerConfig configuration, boolean useSharedHttpClient) {
		super(configuration);
		httpClient = useSharedHttpClient ? getHttpClient(configuration) : createHttpClient(configuration);

        if (isMultithreadEnabled(configuration)) {
            // One thread more than the processor count, so four processors give a pool of five.
            int poolSize = Runtime.getRuntime().availableProcessors() + 1;
            LOG.info("Using Multithread Calls with thread pool size=" + poolSize);
            executor = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
                // Threads are numbered from zero: deservermanager_reqhandler_0, then _1, and so
                // on.
                private int count = 0;

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setName("deservermanager_reqhandler_" + (count++));
                    return thread;
                }

            });
        }
	}

    /**
     * Reported through the delegate's error path without making any network call.
     */
    private void reportProxyError(DEServerDelegate delegate, DEServerRequest serverRequest) {
        delegate.HandleErrorResult(DefaultResultFailure.forErrorCode(DEServerResultFailure.ErrorCode.PROXY_ERROR), serverRequest);
    }

    private void reportVpnError(DEServerDelegate delegate, DEServerRequest serverRequest) {
        delegate.HandleErrorResult(DefaultResultFailure.forErrorCode(DEServerResultFailure.ErrorCode.VPN_ERROR), serverRequest);
    }


    /**
     * A null POST means buildPost has already reported the encoding error to the delegate.
     */
    private void sendRequest(DEServerRequest serverRequest, DEServerDelegate delegate) {
        HttpPost httpRequest = buildPost(serverRequest, delegate);
        if (httpRequest == null) {
            return;
        }

        int retryCount = resolveRetryCount(serverRequest);
        executeWithRetry(serverRequest, httpRequest, retryCount, delegate);
    }

    private HttpPost buildPost(DEServerRequest serverRequest, DEServerDelegate delegate) {
        // A new request id is taken for each build. Retries reuse the built POST and so resend the
        // same id.
        String request = serverRequest.getRequest(nextRequestId());

        // POSTs go to getServerUrl, while executeSimpleRestGet resolves against getBaseServerUrl.
        HttpPost httpRequest = new HttpPost(configuration.getServerUrl());
        setJsonHeaders(httpRequest);

        HttpEntity entity = null;
        try {
            entity = createStringEntity(request);
        }
        catch (UnsupportedEncodingException e) {
            // The request is logged without the request id that was inserted into it.
            LOG.error("A server request was made with an unsupported encoding and was dropped. The request was:\n" + serverRequest.getRequest(), e);
            delegate.HandleErrorResult(new DefaultResultFailure(e), serverRequest);
            return null;
        }
        httpRequest.setEntity(entity);
        return httpRequest;
    }

	@Override
    public void Request(DEServerRequest serverRequest, DEServerDelegate delegate) {
        if (shouldHaltForProxy()) {
            reportProxyError(delegate, serverRequest);
            return;
        }

        if (shouldHaltForVpn()) {
            reportVpnError(delegate, serverRequest);
            return;
        }

        sendRequest(serverRequest, delegate);
    }

    protected int resolveRetryCount(DEServerRequest serverRequest) {
        // where to get the retryCount, from the request configuration or globally?
        DERequestConfig serverRequestConfig = serverRequest.getConfiguration();
        // A per-request configuration, when present, overrides the global retry count.
        return (serverRequestConfig == null) ?
                configuration.getRetryCount() :
                serverRequestConfig.getRetryCount();
    }

    protected int resolveRetryDelay(DEServerRequest serverRequest, int retryCount) {
        DERequestConfig serverRequestConfig = serverRequest.getConfiguration();
        // With a per-request configuration, the delay may vary with the attempts left; otherwise
        // the single global delay is used. The value is given to Handler.postDelayed as
        // milliseconds.
        return (serverRequestConfig == null) ?
                configuration.getHttpRequestRetryDelay() :
                serverRequestConfig.getRetryDelay(retryCount);
    }

    protected AssetsDownloadTask createDownloadTask(String localDirectory, DEServerRequest request, IDEServerManager.DownloadCompletedListener listener) {
        // Download tasks share this manager's HttpClient.
        return new AssetsDownloadTask(localDirectory, httpClient, request, listener);
    }

    public RequestLauncher createRestHandler(URI requestURI) {
        LOG.debug("createHandlerForRestRequest to {}", requestURI);

        // The launcher has no server request attached, and requestURI is used only for logging.
        RequestLauncher<HttpUriRequest> restHandler = new ServerRequestTask(httpClient, null);
        LOG.debug("[DEBUG createHandlerForRequest class]", restHandler.getClass().getCanonicalName());

        return restHandler;
    }


    protected HttpEntity createStringEntity(String request) throws UnsupportedEncodingException {
        return new StringEntity(request, "UTF-8");
    }

    /**
     * Each attempt gets a new launcher while reusing the same POST. Because StringEntity is
     * repeatable, logging its body does not consume what is sent.
     */
    protected void executeWithRetry(final DEServerRequest serverRequest, final HttpPost httpRequest, final int retryCount, final DEServerDelegate delegate) {
        logRequest(httpRequest, retryCount);

        RequestLauncher<HttpUriRequest> restHandler = createRequestHandler(serverRequest);
        restHandler.setListener(new ResponseListener() {
            @Override
            public void onSuccess(DEServerResultSuccess resultSuccess, DEServerRequest serverRequest) {
                delegate.HandleSuccessResult(resultSuccess, serverRequest);
            }

            @Override
            public void onFailure(DEServerResultFailure resultFailure, DEServerRequest serverRequest) {
                // Passes the retry count of this attempt, which decides whether another one
                // follows.
                handleFailure(resultFailure, serverRequest, retryCount, delegate, httpRequest);
            }
        });

        executeRequest(restHandler, httpRequest);
    }

    protected void handleFailure(DEServerResultFailure result, final DEServerRequest serverRequest, final int retryCount, final DEServerDelegate delegate, final HttpPost httpRequest) {
        // When shouldStopRetrying returns true, no attempts remain and the failure goes to the
        // delegate as is.
        if (shouldStopRetrying(retryCount, result)) {
            // The last failure goes to the delegate as received.
            delegate.HandleErrorResult(result, serverRequest);
            return;
        }

        final int retryDelay = resolveRetryDelay(serverRequest, retryCount);
        delegate.onBeforeRetry(result, serverRequest, retryCount, retryDelay);

        // A Handler created with no arguments binds to the calling thread's Looper, so
        // handleFailure must run on a thread that has one. The retry then runs on that thread.
        Handler retryHandler = new Handler();
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each retry passes one fewer remaining attempt.
                executeWithRetry(serverRequest, httpRequest, retryCount - 1, delegate);
            }
        }, retryDelay);
    }

    protected void executeRequest(RequestLauncher<HttpUriRequest> restHandler, HttpUriRequest httpRequest) {
        // Same condition the constructor used to create the executor, so the executor exists on
        // the multithread path.
        if (!isMultithreadEnabled(this.configuration)){
            restHandler.start(httpRequest);
        } else {
            restHandler.executeWith(executor, httpRequest);
        }
    }

    protected void setJsonHeaders(HttpPost httpRequest) {
        httpRequest.setHeader("Content-Type", "application/json");
        httpRequest.setHeader("Accept", "application/json");
    }

    protected void logRequest(HttpPost httpRequest, int retryCount) {
        try {
            // EntityUtils.toString reads the whole entity just to log it.
            LOG.debug("Sending request:\n" + EntityUtils.toString(httpRequest.getEntity(), "UTF-8") + "\nAttempts count: " + retryCount);
        }
        catch (ParseException e) {
            LOG.error("ParseException: {}", e.getMessage(), e);
        }
        catch (IOException e) {
            LOG.error("IOException: {}", e.getMessage(), e);
        }
    }

    /**
     * With a count of 3, failures retry at 3 and 2 and give up at 1, for three attempts in all.
     * Any count of 1 or less allows a single attempt.
     */
    protected boolean shouldStopRetrying(int retriesCount, DEServerResultFailure serverResultFailure) {
        // retry on all errors, current retriesCount = retriesCount - 1,
        // fail if this retriesCount == 0 = retriesCount <= 1
        return retriesCount <= 1;
    }

    public RequestLauncher<HttpUriRequest> createRequestHandler(DEServerRequest serverRequest) {
        LOG.debug("serverRequest.getRequest: ", serverRequest.getRequest());

        RequestLauncher<HttpUriRequest> restHandler = new ServerRequestTask(httpClient, serverRequest);
        LOG.debug("[DEBUG createHandlerForRequest class]", restHandler.getClass().getCanonicalName());

        return restHandler;
    }

    protected boolean shouldHaltForProxy() {
        // Blocks only when the configuration asks for it and a proxy is detected for the server
        // URL.
        if (configuration.isHaltIfProxySet() && ProxyDetector.getInstance().isProxySet(configuration.getServerUrl())) {
            LOG.error("Request blocked: running application on an insecure network. Proxy set.");
            return true;
        }
        return false;
    }

    @Override
    public DEServerRequest buildServerRequest(JSONObject jsonRequest) {
        // A null JSON gives a null request. The request id is not added here but later, through
        // getRequest(rid).
        if (jsonRequest == null) {
            return null;
        }
        String request = jsonRequest.toString();
        return new JsonServerRequest(request);
    }

    @Override
    public DEServerRequest buildServerRequest(JSONObject jsonRequest, DERequestConfig requestConfig) {
        if (jsonRequest == null) {
            return null;
        }
        String request = jsonRequest.toString();
        return new JsonServerRequest(request, requestConfig);
    }

    protected boolean shouldHaltForVpn() {
        // Blocks only when the configuration asks for it and a VPN is detected.
        if (configuration.isHaltIfVPNSet() && VPNDetector.getInstance().isVPNPresent()) {
            LOG.error("Request blocked: running application on an insecure network. VPN active.");
            return true;
        }
        return false;
    }

    public boolean isMultithreadEnabled(DEServerConfig configuration) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Both the configuration flag and an SDK level of at least Gingerbread are required.
        return configuration.isEnabledMultithreadRemoteCalls() &&
                sdkVersion >= Build.VERSION_CODES.GINGERBREAD;
    }


    @Override
    public void downloadAssetsTo(DEServerRequest request, String localDirectory, IDEServerManager.DownloadCompletedListener listener, AssetsDownloadProgressHandler progressHandler, DEServerDelegate delegate) {
        // An encoding failure is reported to the delegate. Otherwise the outcome reaches the
        // listener and progress handler instead of the delegate.
        HttpPost httpPost = buildPost(request, delegate);
        if (httpPost == null) {
            return;
        }
        AssetsDownloadTask downloadTask = createDownloadTask(localDirectory, request, listener);
        downloadTask.setProgressHandler(progressHandler);
        // AsyncTask.execute must be called from the main thread.
        downloadTask.execute(httpPost);
    }

    @Override
    public void executeSimpleRestGet(String relativeUrl, final IDEServerManager.RestGetCallback<DEServerResultSuccess> callback) {
        URI baseUri = URI.create(this.configuration.getBaseServerUrl());
        // Follows standard URI resolution: a base path "/api/v1/" with "status" gives
        // "/api/v1/status", but "/api/v1" without the trailing slash gives "/api/status".
        URI restURI = URIUtils.resolve(baseUri, relativeUrl);

        LOG.info("Post to {}", restURI.toString());
        HttpUriRequest httpRequest = new HttpGet(restURI);

        RequestLauncher<HttpUriRequest> restHandler = createRestHandler(restURI);
        // Maps the launcher's result onto the callback and drops the server request argument.
        restHandler.setListener(new ResponseListener() {
            @Override
            public void onSuccess(DEServerResultSuccess resultSuccess, DEServerRequest serverRequest) {
                callback.onSuccess(resultSuccess);
            }

            @Override
            public void onFailure(DEServerResultFailure resultFailure, DEServerRequest serverRequest) {
                callback.onFail(resultFailure);
            }
        });

        executeRequest(restHandler, httpRequest);
    }
}
