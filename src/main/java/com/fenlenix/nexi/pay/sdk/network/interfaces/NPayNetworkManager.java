package com.fenlenix.nexi.pay.sdk.network.interfaces;

import com.fenlenix.nexi.pay.sdk.network.NetworkError;
import com.fenlenix.nexi.pay.sdk.network.Operation;
import com.fenlenix.nexi.pay.sdk.network.Service;

import org.json.JSONObject;

/**
 * The NexiPay network manager.
 */
public interface NPayNetworkManager {

	/**
	 * Specify the session id
	 * 
	 * @param sessionId the session id
	 */
	void setSessionId(final String sessionId);

	/**
	 * @return true if session available, false otherwise
	 */
	boolean isSessionAvailable();

	/**
	 * Clear the session
	 */
	void clearSession();

	/**
	 * Send the API request to the server
	 * 
	 * @param service
	 *            The service
	 * @param operation
	 *            The operation
	 * @param sessionNeeded
	 *            false if session should not be sent
	 * @param data
	 *            The request data
	 * @param listener
	 *            The listener
	 */
	void sendApiRequest(Service service, Operation operation, boolean sessionNeeded, JSONObject data, Listener listener);

	/**
	 * The NPay Listener
	 */
	interface Listener {
		/**
		 * The success callback
		 * 
		 * @param jsonObject
		 *            The response
		 */
		void onSuccess(JSONObject jsonObject);

		/**
		 * The error callback
		 * 
		 * @param error
		 *            The error data
		 */
		void onFail(NetworkError error);
	}

}
