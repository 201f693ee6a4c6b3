/*
 * Starts provisioning a card into a wallet. The provision request is parsed from the arguments
 * during construction, and the host activity is kept only as a weak reference. doAction passes the
 * current activity, the request and a result listener to provisionCard. requireActivityResult
 * tells, from the parsed request, whether the target provider is Google Pay.
 */
package com.fenlenix.npay.api;

import android.app.Activity;

import com.fenlenix.nexi.pay.sdk.NPayApiClient;
import com.fenlenix.nexi.pay.sdk.NPayApiResultListener;
import com.fenlenix.nexi.pay.sdk.NPayError;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;
import com.fenlenix.nexi.pay.sdk.models.provision.ProvisionRequest;
import com.fenlenix.nexi.pay.sdk.models.provision.ProvisionResult;
import com.fenlenix.npay.NPayPlugin;
import com.fenlenix.npay.exceptions.PluginException;
import com.fenlenix.npay.json.JSONParamsReader;
import com.fenlenix.npay.json.JSONResponseWriter;

import java.lang.ref.WeakReference;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvisionActionHandler extends AbstractActionHandler {

    /**
     * A weak reference so this handler does not keep the activity alive; getActivity can therefore
     * return null once the activity is collected, and that null is passed to provisionCard as it
     * is.
     */
    private final WeakReference<Activity> activityRef;

    private ProvisionRequest request;

    /**
     * super runs readParams before activityRef is assigned, so parsing must not touch the
     * activity.
     */
    public ProvisionActionHandler(CallbackContext callbackContext, JSONObject args, Activity activity) throws PluginException {
        super(callbackContext, args);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void readParams(JSONObject args) throws PluginException {
        request = JSONParamsReader.getProvisionRequest(args);
    }

    private Activity getActivity() {
        return activityRef.get();
    }

    @Override
    public void doAction(NPayApiClient client) {
        client.provisionCard(getActivity(), request, new NPayApiResultListener<ProvisionResult>() {
            @Override
            public void onSuccess(ProvisionResult provisionResult) {
                try {
                    JSONObject json = JSONResponseWriter.toJSON(provisionResult);
                    getCallbackContext().success(json);
                } catch (JSONException e) {
                    NPayPlugin.sendJSONErrorToCallback(getCallbackContext(), e);
                }
            }

            @Override
            public void onError(NPayError error) {
                NPayPlugin.sendNPayErrorToCallback(getCallbackContext(), error);
            }
        });
    }

    /**
     * True only when the parsed request names GOOGLE_PAY; any other provider gives false. It reads
     * request, so it is only valid on a handler whose construction succeeded.
     */
    public boolean requireActivityResult() {
        return request.getWalletProviderId() == WalletProviderId.GOOGLE_PAY;
    }
}
