/*
 * Implements the card operations. Each typed request becomes a JSONObject through JSONSerializer
 * and is sent through the injected NPayNetworkManager to NDS_SERVICE with the session flag set.
 * The reply goes to a NetworkTypeAdapter, which parses it into the caller's response class,
 * optionally pulling a nested JSON string out of a named root field first, and then reports to the
 * caller's ApiListener. Serialization and parse failures both reach the listener as PARSE_ERROR
 * network errors, while errors from the network manager are forwarded as received.
 */
package com.fenlenix.nexi.pay.sdk.services.impl;

import com.fenlenix.de.utility.logging.impl.DELoggerFactory;
import com.fenlenix.nexi.pay.sdk.error.JSONParseException;
import com.fenlenix.nexi.pay.sdk.network.ApiListener;
import com.fenlenix.nexi.pay.sdk.network.NetworkError;
import com.fenlenix.nexi.pay.sdk.network.Operation;
import com.fenlenix.nexi.pay.sdk.network.Service;
import com.fenlenix.nexi.pay.sdk.network.dto.AuthCodeData;
import com.fenlenix.nexi.pay.sdk.network.dto.CardInfoRequest;
import com.fenlenix.nexi.pay.sdk.network.dto.CardInfoResponse;
import com.fenlenix.nexi.pay.sdk.network.dto.CardListInfoRequest;
import com.fenlenix.nexi.pay.sdk.network.dto.CardListInfoResponse;
import com.fenlenix.nexi.pay.sdk.network.dto.ConfirmProvisionRequest;
import com.fenlenix.nexi.pay.sdk.network.dto.ConfirmProvisionResponse;
import com.fenlenix.nexi.pay.sdk.network.dto.EncryptedCardDataPassThrough;
import com.fenlenix.nexi.pay.sdk.network.dto.IdVerificationData;
import com.fenlenix.nexi.pay.sdk.network.dto.ProvisionRequestData;
import com.fenlenix.nexi.pay.sdk.network.interfaces.NPayNetworkManager;
import com.fenlenix.nexi.pay.sdk.network.serialization.JSONSerializer;
import com.fenlenix.nexi.pay.sdk.services.NPayOTTService;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * The NexiPay OTT Service Api Impl class.
 */
public class NPayOTTServiceImpl implements NPayOTTService {

    private static final Logger LOGGER = DELoggerFactory.getLogger(NPayOTTServiceImpl.class);

    /**
     * These root field names mark where the nested payload is carried as a string for getCardInfo,
     * provisionCard and idVerification; the other two operations parse the whole response.
     */
    private static final String CARD_INFO_TAG = "cardInfo";
	private static final String PROVISION_DATA_TAG = "provisionData";
	private static final String ID_VERIFY_DATA_KEY = "idVerifyData";

	/**
	 * Every operation shares this manager through resolveAndSendRequest; it is set once in the
	 * constructor.
	 */
	private final NPayNetworkManager networkManager;

    /**
     * Instantiates a new NPay OTT service.
     *
     * @param networkManager the network manager
     */
    public NPayOTTServiceImpl(NPayNetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    @Override
    public void getCardInfo(CardInfoRequest data, final ApiListener<CardInfoResponse> listener) {
        LOGGER.debug("getCardInfo {}", data);
        try {
            // A null request becomes the text null, which JSONObject rejects with a JSONException,
            // so it ends in the parse-error branch without any network call.
            final JSONObject jsonData = JSONSerializer.getInstance().toJSON(data);
            resolveAndSendRequest(Service.NDS_SERVICE, Operation.GET_CARD_INFO, true, jsonData, new NetworkTypeAdapter<>(listener, CardInfoResponse.class, CARD_INFO_TAG));
        } catch (JSONException e) {
            LOGGER.error("getCardInfo error: {} {}", e.getMessage(), e);
            // Called without the exception, so the listener's PARSE_ERROR carries no message or
            // code.
            sendJSONParseError(listener);
        }
    }

    @Override
    public void getCardListInfo(CardListInfoRequest data, final ApiListener<CardListInfoResponse> listener) {
        LOGGER.debug("getCardListInfo {}", data);
        try {
            final JSONObject jsonData = JSONSerializer.getInstance().toJSON(data);
            // No root tag here, so the whole response object is parsed into CardListInfoResponse.
            resolveAndSendRequest(Service.NDS_SERVICE, Operation.GET_CARDS_LIST_INFO, true, jsonData, new NetworkTypeAdapter<>(listener, CardListInfoResponse.class));
        } catch (JSONException e) {
            LOGGER.error("getCardListInfo error: {} {}", e.getMessage(), e);
            sendJSONParseError(listener);
        }
    }

    @Override
    public void provisionCard(ProvisionRequestData data, final ApiListener<EncryptedCardDataPassThrough> listener) {
        LOGGER.debug("provisionCard {}", data);
        try {
            final JSONObject jsonData = JSONSerializer.getInstance().toJSON(data);
            // The reply must hold the encrypted card data as a JSON string under provisionData.
            resolveAndSendRequest(Service.NDS_SERVICE, Operation.PROVISION_CARD, true, jsonData, new NetworkTypeAdapter<>(listener, EncryptedCardDataPassThrough.class, PROVISION_DATA_TAG));
        } catch (JSONException e) {
            LOGGER.error("provisionCard error: {} {}", e.getMessage(), e);
            sendJSONParseError(listener);
        }
    }

    @Override
    public void confirmProvision(ConfirmProvisionRequest data, final ApiListener<ConfirmProvisionResponse> listener) {
        LOGGER.debug("confirmProvision {}", data);
        try {
            final JSONObject jsonData = JSONSerializer.getInstance().toJSON(data);
            resolveAndSendRequest(Service.NDS_SERVICE, Operation.CONFIRM_PROVISION, true, jsonData, new NetworkTypeAdapter<>(listener, ConfirmProvisionResponse.class));
        } catch (JSONException e) {
            // Unlike the first three operations, this failure is not logged before the listener is
            // told.
            sendJSONParseError(listener);
        }
    }

    @Override
    public void idVerification(IdVerificationData data, final ApiListener<AuthCodeData> listener) {
        LOGGER.debug("idVerification {}", data);
        try {
            final JSONObject jsonData = JSONSerializer.getInstance().toJSON(data);
            // Unwraps the auth code payload from the idVerifyData field of the reply.
            resolveAndSendRequest(Service.NDS_SERVICE, Operation.ID_VERIFICATION, true, jsonData, new NetworkTypeAdapter<>(listener, AuthCodeData.class, ID_VERIFY_DATA_KEY));
        } catch (JSONException e) {
            sendJSONParseError(listener);
        }
    }

    /**
     * Send a JSON parse error to the listener
     *
     * @param listener  The listener
     */
    public static void sendJSONParseError(ApiListener<?> listener) {
        // Passing null makes the overload build an error holding only the PARSE_ERROR category.
        sendJSONParseError(listener, null);
    }

    /**
     * Send a JSON parse error to the listener
     *
     * @param listener  The listener
     * @param innerError  The inner error
     */
    public static void sendJSONParseError(ApiListener listener, Exception innerError) {
        final NetworkError.Builder errorBuilder = NetworkError.newBuilder(NetworkError.Category.PARSE_ERROR);
        if (innerError != null) {
            errorBuilder.setErrorMessage(innerError.getMessage());
            // The fully qualified class name becomes the error code, for example
            // org.json.JSONException when the root field is missing.
            errorBuilder.setErrorCode(innerError.getClass().getName());
        }
        // Runs synchronously on the calling thread, so for serialization errors the listener is
        // notified before the public method returns.
        listener.onFail(errorBuilder.build());
    }

    /**
     * Send the request with the network manager
     *
     * @param service       The service
     * @param operation     The operation
     * @param sessionNeeded false if session should not be sent
     * @param jsonData      The request body
     * @param networkListener        The network listener
     */
    protected void resolveAndSendRequest(Service service, Operation operation, boolean sessionNeeded, JSONObject jsonData, NPayNetworkManager.Listener networkListener) {
        // Protected so a subclass can override where every public operation's request goes; this
        // version hands it straight to the network manager.
        networkManager.sendApiRequest(service, operation, sessionNeeded, jsonData, networkListener);
    }

    /**
     * The type adapter. Adapts the network manager's generic listener to the strong typed
     * listener which is exposed to the module client
     *
     * @param <T>
     */
    private static class NetworkTypeAdapter<T> implements NPayNetworkManager.Listener {

        private static final Logger LOGGER = DELoggerFactory.getLogger(NetworkTypeAdapter.class);

		private final Class<T> tClass;
		private final ApiListener<T> realListener;
		/**
		 * Null or empty means the reply is parsed as a whole; otherwise the named field is
		 * unwrapped first.
		 */
		private final String headerRootElement;

		/**
		 * Instantiates a new network type adapter.
		 *
		 * @param realListener
		 *            the real listener
		 */
		private NetworkTypeAdapter(final ApiListener<T> realListener, final Class<T> tClass) {
			// Delegates with a null root element, so no unwrapping happens.
			this(realListener, tClass, null);
		}

		/**
		 * Instantiates a new network type adapter.
		 *
		 * @param realListener
		 *            the real listener
		 */
		private NetworkTypeAdapter(final ApiListener<T> realListener, final Class<T> tClass,
				String headerRootElement) {
			this.realListener = realListener;
			this.tClass = tClass;
			this.headerRootElement = headerRootElement;
		}

		private boolean isToUnbox() {
			// An empty name counts as no name, so passing "" behaves like the two-argument
			// constructor.
			return headerRootElement != null && !headerRootElement.isEmpty();
		}

		private String unbox(JSONObject json) throws JSONException {
			// Throws JSONException when the field is absent, and onSuccess turns that into a
			// PARSE_ERROR for the caller.
			return json.getString(this.headerRootElement);
		}

		@Override
        public void onSuccess(JSONObject jsonObject) {
            LOGGER.debug("NetworkTypeAdapter.onSuccess: {}", jsonObject);
            try {
				final T data;
				if(isToUnbox()) {
		            LOGGER.debug("Try to unbox response header to element: {}", headerRootElement);
					String json = unbox(jsonObject);
					// The field value is parsed a second time as JSON text; for example, a reply
					// whose cardInfo field holds the text {"a":1} yields that text, which is then
					// mapped into tClass.
					data = JSONSerializer.getInstance().fromJson(json, tClass);
				} else {
					// Equivalent to the JSONObject overload, which also converts to a string
					// before Gson parses it.
					data = JSONSerializer.getInstance().fromJson(jsonObject.toString(), tClass);	
				}
                // Reached only after parsing succeeded; a parse failure skips it and goes to the
                // catch instead.
                fireOnSuccess(data);
            } catch (JSONParseException | JSONException e) {
                LOGGER.debug("onSuccess fail to parse: {} {}", e.getMessage(), e);
                // Passes the exception so its message and class name reach the caller.
                sendJSONParseError(realListener, e);
            }
        }

        /**
         * On success.
         *
         * @param data the data
         */
        private void fireOnSuccess(final T data) {
            realListener.onSuccess(data);
        }

        @Override
        public void onFail(NetworkError error) {
            LOGGER.debug("NetworkTypeAdapter.onFail : {}", error);
            // Network errors pass through unchanged, without the PARSE_ERROR wrapping used for
            // parse failures.
            realListener.onFail(error);
        }

    }
}
