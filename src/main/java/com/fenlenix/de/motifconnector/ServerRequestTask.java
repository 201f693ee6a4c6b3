/*
 * Runs one HTTP request as an Android AsyncTask and reports the outcome to a ResponseListener.
 * doInBackground checks connectivity, adds a User-Agent header, executes the request on the given
 * HttpClient and reads the body into bytes, which createResult turns into ResponseData through the
 * optional parser. The HttpResponse is kept in a field so onPostExecute, on the main thread, can
 * check its status and choose between onSuccess and onFailure. Like any AsyncTask, an instance can
 * be started only once, through start or executeWith.
 */
package com.fenlenix.de.motifconnector;

import android.os.AsyncTask;

import com.fenlenix.de.motifconnector.response.ResponseParser;
import com.fenlenix.de.utility.UserAgentHelper;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import it.jalritix.bcl.IO.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.slf4j.Logger;

/**
 * The task used to handle a server request
 */
public class ServerRequestTask
		extends AsyncTask<HttpUriRequest, Void, ResponseData>
		implements RequestLauncher<HttpUriRequest> {

    private final static Logger logger = DELoggerFactory.getLogger(ServerRequestTask.class);

    private ResponseListener listener;
    private final ResponseParser parser;

    /**
     * Written on the background thread and read in onPostExecute; stays null when the request
     * never ran or execute threw.
     */
    private HttpResponse response;
    private HttpClient client;

    private DEServerRequest request;



    /**
     * Constructor
     */
    public ServerRequestTask(HttpClient client, DEServerRequest request) {
        this(client, request, null);
    }

    public ServerRequestTask(HttpClient client, DEServerRequest request, ResponseParser parser) {
    	this.client = client;
        this.request = request;
        this.parser = parser;
    }

    /**
     * With no parser the raw bytes and exception are wrapped as they are; a parser also receives
     * the response headers.
     */
    private ResponseData createResult(byte[] data, Exception error, Header[] headers) {
        if (parser != null) {
            return parser.parse(data, error, headers);
        } else {
            return ResponseData.of(data, error);
        }
    }

    /**
     * Helper method to determine if the response has a successful HTTP status
     * @return true if there is no response or its status code is 200, false otherwise
     */
    private boolean isSuccessStatus(HttpResponse response) {
        // A null response counts as success, so the decision in onPostExecute then rests only on
        // whether data is present.
        if (response != null) {
            StatusLine status = response.getStatusLine();
            return status.getStatusCode() == HttpStatus.SC_OK;
        }
        return true;
    }

    /**
     * Add the User-Agent to the request
     * @param request the http request to add the user agent to
     */
    private void addUserAgent(HttpUriRequest request) {
        // If building the User-Agent fails, the error is logged and the request still goes out
        // without that header.
        try {
            String userAgent = UserAgentHelper.getUserAgent();
            if (userAgent != null) {
                request.setHeader("User-Agent", userAgent);
            }
        } catch (Exception e) {
            logger.error("Unable to get User-Agent header value: {} ", e.getMessage(), e);
        }
    }

    /**
     * Does the actual connection and read of the response
     */
    @Override
    protected ResponseData doInBackground(HttpUriRequest... params) {
        Exception exception = null;
    	InputStream networkStream = null;
        byte[] responseBytes = null;
        Header[] headers = null;

        // When offline the request is never sent; the result carries a NoDataConnectionException
        // and null data, so onPostExecute reports a failure with that exception.
        boolean isDataConnected = ConnectivityHelper.getInstance().isConnected();
        if ( !isDataConnected ) {
            return createResult(null, new NoDataConnectionException("No data connection available."), null);
        }

        // Only the first request is used; any extra parameters are ignored.
        HttpUriRequest httpRequest = params[0];

        addUserAgent(httpRequest);

        try {
			this.response = this.client.execute(httpRequest);
			HttpEntity entity = this.response.getEntity();
			
			// A response without an entity leaves headers and bytes null, which onPostExecute
			// treats as a failure and reports with the status line.
			if (entity != null) {
                headers = this.response.getAllHeaders();
                networkStream = entity.getContent();
				responseBytes = IOUtils.streamToByteArray(networkStream);
			}
		} catch (IOException e) {
			logger.error("Something went wrong during a server request, request dropped: {}", e.getMessage(), e);
            exception = e;
        } finally {
            // Runs after success and after IOException alike; with no entity the stream is still
            // null here.
            IOUtils.tryClose(networkStream);
        }
        return createResult(responseBytes, exception, headers);
    }

    /**
     * Notify the listener of the response result.
     * Called after the doInBackground method is finished.
     */
    @Override
    protected void onPostExecute(ResponseData result) {
    	// Success needs both a body and status 200; a 404 that carries an error page body still
    	// goes to the failure branch.
    	if (result.getData() != null && isSuccessStatus(response)) {
            logger.info("Server request successful");
            final DEServerResultSuccess successResult = new DefaultResultSuccess(result.getData());
            try {
            	// The body was already read into bytes; this releases the entity so the client's
            	// connection can be reused.
            	this.response.getEntity().consumeContent();
            } catch (IOException e) {
            	logger.error("Error consuming server response: ", e.getMessage(), e);
            	e.printStackTrace();
            }

            if (listener != null) {
                listener.onSuccess(successResult, request);
            }
        }
        else {
            final DEServerResultFailure failureResult;
            // A recorded exception takes precedence over the status line, so an IOException while
            // reading a 200 body is reported as that exception.
            if (result.getError() != null) {
                failureResult = new DefaultResultFailure(result.getError());
            }
            else if (response != null) {
                StatusLine status = response.getStatusLine();
                // For example a 404 response gives the message "Not Found (404)".
                failureResult = new DefaultResultFailure(DEServerResultFailure.ErrorCode.GENERIC_ERROR, 
                		status.getReasonPhrase() + " (" + status.getStatusCode() + ")");
                try {
                	// responses without a body (e.g. 204) have no entity to consume
                	if (response.getEntity() != null) {
                		response.getEntity().consumeContent();
                	}
                } catch (IOException e) {
                	logger.error("Error consuming error response: {}", e.getMessage(), e);
                	e.printStackTrace();
                }
            }
            else {
            	failureResult = new DefaultResultFailure(DEServerResultFailure.ErrorCode.GENERIC_ERROR,
            		"The client failed to retrieve a response from the server");
            }

            // With no listener set, the outcome is dropped silently.
            if (listener != null) {
                listener.onFailure(failureResult, request);
            }
        }
    }

    @Override
    public void setListener(ResponseListener callback) {
        this.listener = callback;
    }

    @Override
    public void executeWith(Executor executor, HttpUriRequest request) {
        // Lets the caller choose the executor, e.g. AsyncTask.THREAD_POOL_EXECUTOR for parallel
        // requests, whereas start uses AsyncTask's default serial executor.
        super.executeOnExecutor(executor, request);
    }

    @Override
    public void start(HttpUriRequest request) {
        super.execute(request);
    }

}
