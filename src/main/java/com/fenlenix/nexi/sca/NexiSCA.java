/*
 * Connects JavaScript actions to a one-time-password library. initialize creates the single OTP
 * object, bound to the host activity. execute sends each action name to a private handler, which
 * reads positional arguments from the JSONArray, calls that object and answers once through the
 * callback context. Library failures (OTPException) become a JSON object with errorCode and
 * errorMessage, built by NexiSCAUtils.buildErrorResponse, and accounts are returned in the shape
 * built by NexiSCAUtils.serializeAccount. Handlers run on the thread that calls execute, and a
 * JSONException from reading an argument leaves execute and goes back to Cordova.
 */
package com.fenlenix.nexi.sca;

import com.arcot.aotp.lib.API;
import com.arcot.aotp.lib.Account;
import com.arcot.aotp.lib.OTP;
import com.arcot.aotp.lib.OTPException;

import java.util.Hashtable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NexiSCA extends CordovaPlugin {

    /**
     * These strings must match, case for case, the action names JavaScript passes to exec, because
     * the switch in execute compares them exactly.
     */
    private static final String ACTION_GET_VERSION = "getVersion";
    private static final String ACTION_PROVISION_ACCOUNT = "provisionAccount";
    private static final String ACTION_GENERATE_OTP = "generateOTP";
    private static final String ACTION_RESET_PIN = "resetPin";
    private static final String ACTION_GET_ACCOUNT = "getAccount";
    private static final String ACTION_GET_ALL_ACCOUNTS = "getAllAccounts";
    private static final String ACTION_DELETE_ACCOUNT = "deleteAccount";
    private static final String ACTION_SET_ACCOUNT_ATTRIBUTE = "setAccountAttribute";
    private static final String ACTION_GET_ACCOUNT_ATTRIBUTE = "getAccountAttribute";

    /**
     * Set once in initialize. execute checks it before any action, so a null here turns every call
     * into the "SDK not initialized" error.
     */
    private OTP otpInstance;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The activity serves as the library's context, so initialize must run before any action
        // can reach the library.
        otpInstance = new OTP(cordova.getActivity());
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // When the library object is missing, even an unknown action gets the error and returns
        // true instead of false.
        if (this.otpInstance != null) {
            switch (action) {
                case ACTION_GET_VERSION:
                    getVersion(args, callbackContext);
                    return true;
                case ACTION_PROVISION_ACCOUNT:
                    provisionAccount(args, callbackContext);
                    return true;
                case ACTION_GENERATE_OTP:
                    generateOTP(args, callbackContext);
                    return true;
                case ACTION_RESET_PIN:
                    resetPin(args, callbackContext);
                    return true;
                case ACTION_GET_ACCOUNT:
                    getAccount(args, callbackContext);
                    return true;
                case ACTION_GET_ALL_ACCOUNTS:
                    getAllAccounts(args, callbackContext);
                    return true;
                case ACTION_DELETE_ACCOUNT:
                    deleteAccount(args, callbackContext);
                    return true;
                case ACTION_GET_ACCOUNT_ATTRIBUTE:
                    getAccountAttribute(args, callbackContext);
                    return true;
                case ACTION_SET_ACCOUNT_ATTRIBUTE:
                    setAccountAttribute(args, callbackContext);
                    return true;
                default:
                    // Returning false tells Cordova the action is not handled by this plugin, and
                    // Cordova then reports it as invalid to JavaScript.
                    return false;
            }
        } else {
            callbackContext.error("SDK not initialized");
            return true;
        }
    }

    /**
     * Uses number 34 from E_BAD_ACCOUNT, so buildErrorResponse maps it back and JavaScript
     * receives errorCode "E_BAD_ACCOUNT", the same as for a library account error.
     */
    private static OTPException accountNotFound() {
        return new OTPException(NexiSCAUtils.ErrorCode.E_BAD_ACCOUNT.getNumberCode(), "Account not found", null);
    }

    /**
     * The error payload looks like {"errorCode":"E_BAD_PIN","errorMessage":...}, with the string
     * code found from the exception's numeric code.
     */
    private void sendOTPExceptionResult(OTPException otpException, CallbackContext callbackContext) {
        JSONObject errorResult = NexiSCAUtils.buildErrorResponse(otpException);
        callbackContext.error(errorResult);
    }

    /**
     * Takes no arguments and answers with the library version as a plain string.
     */
    private void getVersion(JSONArray data, CallbackContext callbackContext) throws JSONException {
        String version = API.getVersion();
        callbackContext.success(version);
    }

    private void provisionAccount(JSONArray data, CallbackContext callbackContext) throws JSONException {
        // The argument order is fixed as token URL, provisioning XML, server certificate, logo
        // URL. A missing index throws JSONException out of execute.
        String tokenURL = data.getString(0);
        String xmlProvisioning = data.getString(1);
        String serverCert = data.getString(2);
        String logoUrl = data.getString(3);
        try {
            Account acct = otpInstance.provisionAccount(tokenURL, xmlProvisioning, serverCert, logoUrl);
            JSONObject account = NexiSCAUtils.serializeAccount(acct);
            // serializeAccount returns null only when a JSON put fails. In that case a plain
            // string error is sent, not the errorCode object.
            if (account != null) {
                callbackContext.success(account);
            }
            else {
                callbackContext.error("Could not serialize account");
            }
        } catch (OTPException otpException) {
            sendOTPExceptionResult(otpException, callbackContext);
        }
    }

    private void generateOTP(JSONArray data, CallbackContext callbackContext) throws JSONException {
        String otpId = data.getString(0);
        String pin = data.getString(1);
        // The third argument must be a JSON object. Its values are turned into a Hashtable of
        // strings for the library.
        JSONObject otpPropertiesJSON = data.getJSONObject(2);
        Hashtable otpProperties;
        if (otpPropertiesJSON != null) {
            otpProperties = NexiSCAUtils.hashtableFromJSONObject(otpPropertiesJSON);
            // A null result means a value could not be read as a string. The call stops before
            // touching the library.
            if (otpProperties == null) {
                callbackContext.error("Could not serialize passed properties.");
                return;
            }
        }
        else {
            // A null property table is passed straight to the library.
            otpProperties = null;
        }
        try {
            String otp = otpInstance.generateOTP(otpId, pin, otpProperties);
            callbackContext.success(otp);
        } catch (OTPException exception) {
            sendOTPExceptionResult(exception, callbackContext);
        }
    }

    private void resetPin(JSONArray data, CallbackContext callbackContext) throws JSONException {
        String otpId = data.getString(0);
        String oldPin = data.getString(1);
        String newPin = data.getString(2);

        try {
            // Success carries no payload. A wrong old PIN comes back as an OTPException and
            // reaches JavaScript as an error object.
            otpInstance.resetPin(otpId, oldPin, newPin);
            callbackContext.success();
        } catch (OTPException exception) {
            sendOTPExceptionResult(exception, callbackContext);
        }
    }

    private void getAccount(JSONArray data, CallbackContext callbackContext) throws JSONException {
        String otpId = data.getString(0);
        try {
            Account acct = otpInstance.getAccount(otpId);
            if(acct == null) {
                // A missing account reaches JavaScript like a library account error.
                throw accountNotFound();
            }
            JSONObject account = NexiSCAUtils.serializeAccount(acct);
            if (account != null) {
                callbackContext.success(account);
            }
            else {
                callbackContext.error("Could not serialize account");
            }
        } catch (OTPException exception) {
            sendOTPExceptionResult(exception, callbackContext);
        }
    }

    private void getAllAccounts(JSONArray data, CallbackContext callbackContext) throws JSONException {
        try {
            // Accounts whose serialization fails are dropped without notice. For example, with 3
            // stored accounts and 1 failing, JavaScript receives an array of 2.
            Account [] accts = otpInstance.getAllAccounts();
            JSONArray acctArray = new JSONArray();
            for (Account acct: accts) {
                JSONObject account = NexiSCAUtils.serializeAccount(acct);
                if (account != null) {
                    acctArray.put(account);
                }
            }
            callbackContext.success(acctArray);
        } catch (OTPException e) {
            sendOTPExceptionResult(e, callbackContext);
        }
    }

    private void deleteAccount(JSONArray data, CallbackContext callbackContext) throws JSONException {
        String otpId = data.getString(0);
        try {
            // Success carries no payload.
            otpInstance.deleteAccount(otpId);
            callbackContext.success();
        } catch (OTPException otpException) {
            sendOTPExceptionResult(otpException, callbackContext);
        }
    }

    private void getAccountAttribute(JSONArray data, CallbackContext callbackContext) throws JSONException {
        String otpId = data.getString(0);
        String attributeId = data.getString(1);
        try {
            // Looks up the account first, so an unknown id gives E_BAD_ACCOUNT instead of an
            // attribute error.
            Account account = otpInstance.getAccount(otpId);
            if (account == null) {
                throw accountNotFound();
            }
            String attributeValue = account.getAttribute(attributeId);
            callbackContext.success(attributeValue);
        } catch (OTPException otpException) {
            sendOTPExceptionResult(otpException, callbackContext);
        }
    }

    private void setAccountAttribute(JSONArray data, CallbackContext callbackContext) throws JSONException {
        String otpId = data.getString(0);
        String attributeId = data.getString(1);
        String attributeValue = data.getString(2);
        try {
            Account account = otpInstance.getAccount(otpId);
            if (account == null) {
                throw accountNotFound();
            }
            // The attribute is changed on the fetched Account and then stored through saveAccount.
            // The save must come after the set, since it stores the account as it is at that
            // moment.
            account.setAttribute(attributeId, attributeValue);
            otpInstance.saveAccount(account);
            callbackContext.success();
        } catch (OTPException exception) {
            sendOTPExceptionResult(exception, callbackContext);
        }
    }

}
