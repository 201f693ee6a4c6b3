/*
 * Cordova plugin that exposes a device-inventory SDK to JavaScript: initialize obtains the
 * inventory once, execute routes each action name to a private handler, and each handler answers
 * through the CallbackContext it receives. Device DNA collection first checks runtime permissions
 * and, when one is missing, stores the callback and requests them, resuming in
 * onRequestPermissionResult. The other actions run their SDK call on Cordova's thread pool so the
 * calling thread is not blocked.
 */
package com.fenlenix.nexi.risk;

import android.Manifest;
import android.os.Build;

import com.ca.mobile.riskminder.RMDeviceInventory;
import com.ca.mobile.riskminder.RMDeviceInventoryImpl;
import com.ca.mobile.riskminder.RMDeviceInventoryResponseCallBack;
import com.ca.mobile.riskminder.RMError;
import com.ca.mobile.riskminder.RMOptionalAttributes;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class NexiRisk extends CordovaPlugin {

    private static final String ACTION_COLLECT_DNA = "collectDeviceDNA";
    private static final String ACTION_DISABLE_ATTRIBUTES = "disableAttributes";
    private static final String ACTION_GET_DEVICE_IP_ADDRESS = "getDeviceIPAddress";
    private static final String ACTION_GET_RM_DEVICE_ID = "getRMDeviceId";
    private static final String ACTION_SET_RM_DEVICE_ID = "setRMDeviceId";
    private static final String ACTION_GET_VERSION = "getVersion";

    private static final int COLLECT_DNA_PERMISSION_CODE = 0;
    /**
     * Resolved once at class load: on Android 10 (Q) and below the phone-state permission is
     * requested, on later versions the phone-numbers permission instead.
     */
    static private final String[] requiredPermissions = {
        Manifest.permission.CAMERA,
        Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
            ? Manifest.permission.READ_PHONE_STATE
            : Manifest.permission.READ_PHONE_NUMBERS,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.GET_ACCOUNTS
    };


    private RMDeviceInventory inventory;
    /**
     * Holds the callback of the latest collect request while permissions are pending; a second
     * request before the answer replaces it, so only the newest caller is answered by the
     * permission path.
     */
    private CallbackContext collectDNACallbackContext;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        // Getting DeviceInventory object and passing device_context to its Factory method.
        inventory = RMDeviceInventoryImpl.getDeviceInventoryInstance(
            cordova.getContext(),
            RMDeviceInventory.DDNA_Mode.SDK
        );

        // The factory result is checked because execute treats a null inventory as an
        // uninitialized SDK.
        if (inventory != null) {
            inventory.setDebugLoggable(false);
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning true marks the action as handled, so the JavaScript side receives this error
        // instead of an invalid-action failure.
        if (inventory == null) {
            callbackContext.error("SDK not initialized");
            return true;
        }

        switch (action) {
            case ACTION_COLLECT_DNA:
                collectDeviceDNA(args, callbackContext);
                break;

            case ACTION_DISABLE_ATTRIBUTES:
                disableAttributes(args, callbackContext);
                break;

            case ACTION_GET_DEVICE_IP_ADDRESS:
                getDeviceIPAddress(args, callbackContext);
                break;

            case ACTION_GET_RM_DEVICE_ID:
                getRMDeviceId(args, callbackContext);
                break;

            case ACTION_SET_RM_DEVICE_ID:
                setRMDeviceId(args, callbackContext);
                break;

            case ACTION_GET_VERSION:
                getVersion(args, callbackContext);
                break;

            // Returning false tells Cordova the action is unknown.
            default:
                return false;
        }
        // True is returned as soon as the handler starts; the result reaches JavaScript later
        // through the callback.
        return true;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);

        // Collection resumes whatever grantResults holds, so denied permissions do not stop it;
        // null args are passed because the collecting method does not read them.
        if (requestCode == COLLECT_DNA_PERMISSION_CODE && collectDNACallbackContext != null) {
            collectDeviceDNAAfterPermission(null, collectDNACallbackContext);
        }
    }

    private void collectDeviceDNA(JSONArray args, CallbackContext callbackContext) throws JSONException {
        collectDNACallbackContext = callbackContext;

        // One missing permission is enough to request the whole list, and this callback is
        // answered only after the permission result arrives.
        for (String permission : requiredPermissions) {
            if (!cordova.hasPermission(permission)) {
                cordova.requestPermissions(this, COLLECT_DNA_PERMISSION_CODE, requiredPermissions);
                return;
            }
        }
        collectDeviceDNAAfterPermission(args, callbackContext);
    }

    private void collectDeviceDNAAfterPermission(JSONArray args, CallbackContext callbackContext) throws JSONException {
        inventory.collectDeviceDNA(new RMDeviceInventoryResponseCallBack() {
            @Override
            public void onResponse(String rmDeviceId, RMError rmError) {
                if (rmError != null) {
                    // Message and code are joined with no separator, e.g. a message "Failed" with
                    // code 5 reaches JavaScript as "Failed5".
                    callbackContext.error(rmError.getErrorMsg() + rmError.getErrorCode());
                } else {
                    callbackContext.success(rmDeviceId);
                }
            }

            // The storage hooks below do nothing and getRMDeviceId returns null, so id storage is
            // not handled through this callback.
            @Override
            public void storeRMDeviceId(String rmDeviceId) {
                // No use
            }

            @Override
            public String getRMDeviceId() {
                // No use
                return null;
            }

            @Override
            public void deleteRMDeviceId() {
                // No use
            }
        });
    }

    private void disableAttributes(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Expects args[0] to be a JSON array of enum constant names; a missing or non-array first
        // argument throws JSONException out of execute.
        final JSONArray attributes = args.getJSONArray(0);
        final List<RMOptionalAttributes.optionalAttributes> parsedAttributes = new ArrayList<>();
        for (int i = 0; i < attributes.length(); i++) {
            // Names that match no constant are skipped: given one valid name and one unknown name,
            // only the valid one is passed on, and success is still reported.
            try {
                parsedAttributes.add(RMOptionalAttributes.optionalAttributes.valueOf(attributes.getString(i)));
            } catch (Exception exception) {
                // Invalid attribute, ignore
            }
        }

        // Parsing happens on the calling thread so argument errors surface synchronously; only the
        // SDK call moves to the pool.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                inventory.disableAttributes(parsedAttributes);
                callbackContext.success();
            }
        });
    }

    private void getDeviceIPAddress(JSONArray args, CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                callbackContext.success(inventory.getDeviceIPAddress());
            }
        });
    }

    private void getRMDeviceId(JSONArray args, CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                callbackContext.success(inventory.getRMDeviceId());
            }
        });
    }

    private void setRMDeviceId(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Read before dispatch so a missing argument throws JSONException from execute rather than
        // on the pool thread.
        final String deviceId = args.getString(0);

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                inventory.setRMDeviceId(deviceId);
                callbackContext.success();
            }
        });
    }

    private void getVersion(JSONArray args, CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                callbackContext.success(inventory.getVersion());
            }
        });
    }

}
