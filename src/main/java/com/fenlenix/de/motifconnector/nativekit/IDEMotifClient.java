package com.fenlenix.de.motifconnector.nativekit;

import com.fenlenix.de.motifconnector.nativekit.retry.RetryListener;

public interface IDEMotifClient {
	
	
	//Builds a request to send to a motif server. It does not perform the actual sending of the request
	public DEMotifRequest buildRequestForService(String dom, String app, String srv, String op, boolean isSecure);
	
	public DEMotifRequest buildRequestForService(String app, String srv, boolean isSecure);

	//Forces the motif client to include the given session id in requests
	public void forceSessionId(String sid);

	//Returns true if a session id is available
	public boolean isSessionAvailable();

	//Sends a request to a motif server
	public void postRequest(DEMotifRequest request, DEMotifRequestCallback callback);
	
	//Sends a request to a motif server, notifying the given listener about retries
	public void postRequest(DEMotifRequest request, DEMotifRequestCallback callback, RetryListener retryListener);
	
	public void invalidateSession();

}
