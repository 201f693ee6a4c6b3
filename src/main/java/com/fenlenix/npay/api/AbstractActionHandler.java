/*
 * Base for plugin actions: each handler holds the Cordova callback context, may parse its JSON
 * arguments when built, and later runs doAction against the SDK client.
 */
package com.fenlenix.npay.api;

import com.fenlenix.nexi.pay.sdk.NPayApiClient;
import com.fenlenix.npay.exceptions.PluginException;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public abstract class AbstractActionHandler {

    private final CallbackContext callbackContext;

    protected AbstractActionHandler(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    /**
     * readParams runs inside this constructor, before subclass field initializers and constructor
     * bodies. Any subclass field it sets must therefore have no initializer, and it must not
     * depend on subclass state.
     */
    protected AbstractActionHandler(CallbackContext callbackContext, JSONObject args) throws PluginException {
        this.callbackContext = callbackContext;
        readParams(args);
    }

    protected CallbackContext getCallbackContext() {
        return callbackContext;
    }

    public abstract void doAction(NPayApiClient client);

    public abstract void readParams(JSONObject args) throws PluginException;
}
