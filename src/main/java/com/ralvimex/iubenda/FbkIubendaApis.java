package com.ralvimex.iubenda;

import android.app.Activity;

import com.ralvimex.iubenda.action.FbkIubendaAction;
import com.ralvimex.iubenda.error.ErrorHelper;
import com.iubenda.iab.IubendaCMP;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * Entry point for the JS-API
 * class contains a map of `action` names with their respective methods
 *
 * These methods represent the concrete api exposed to JS
 */
public class FbkIubendaApis
{
    //region JS api --------------------------------------------------------------------------------
    private static final String ASK_CONSENT = "askConsent";
    /**
     * These strings must match the action names sent from JS. An unmatched name resolves to null.
     */
    private static final String OPEN_PREFERENCES = "openPreferences";
    private static final String SHOULD_GET_CONSENT = "shouldGetConsent";
    private static final String GET_CONSENT_STATUS = "getConsentStatus";
    //endregion JS api -----------------------------------------------------------------------------

    //region properties ----------------------------------------------------------------------------
    private final HashMap<String, FbkIubendaAction> actionMap = new HashMap<>();
    /**
     * Held weakly so this object does not keep a destroyed activity alive, which means
     * getActivity() may return null.
     */
    private WeakReference<Activity> activityRef;
    //endregion properties -------------------------------------------------------------------------

    //region initialisation ------------------------------------------------------------------------

    /**
     * initialise a new [FbkIubendaApis]. Required on construction is a reference to
     * the client's cordova activity, so we can call into 'askConsent' & 'openPreferences'.
     * @param activity an [Activity]. Held by a weak reference to ensure activity cycle stays within cordova
     */
    public FbkIubendaApis (Activity activity)
    {
        //region initialise action map -------------------------------------------------------------
        actionMap.put(ASK_CONSENT, this::askConsent);
        actionMap.put(OPEN_PREFERENCES, this::openPreferences);
        actionMap.put(SHOULD_GET_CONSENT, this::shouldGetConsent);
        actionMap.put(GET_CONSENT_STATUS, this::getConsentStatus);
        //endregion initialise action map ----------------------------------------------------------

        activityRef = new WeakReference<>(activity);
    }
    //endregion initialisation ---------------------------------------------------------------------

    //region public api ----------------------------------------------------------------------------
    public FbkIubendaAction resolveAction(String action)
    {
        // Returns null for unknown names, and FbkIubendaPlugin.execute then returns false.
        return actionMap.get(action);
    }
    //endregion public api -------------------------------------------------------------------------

    //region helper & private api ------------------------------------------------------------------
    private Activity getActivity()
    {
        return activityRef.get();
    }
    //endregion helper & private api ---------------------------------------------------------------

    //region apis ----------------------------------------------------------------------------------
    private void askConsent(JSONObject data, CallbackContext callback)
    {
        // These actions run on Cordova's thread pool (see FbkIubendaPlugin.runAction). A collected
        // activity yields CANNOT_FIND_ACTIVITY instead of a library call.
        Activity wrapped = getActivity();
        if (wrapped != null) {
            IubendaCMP.askConsent(wrapped);
            // Success only reports that the request was handed to IubendaCMP, not what the user
            // chose.
            callback.success();
        } else {
            ErrorHelper.sendError(callback, "CANNOT_FIND_ACTIVITY", "Activity is null");
        }
    }

    private void openPreferences(JSONObject data, CallbackContext callback)
    {
        Activity wrapped = getActivity();
        if (wrapped != null) {
            IubendaCMP.openPreferences(wrapped);
            callback.success();
        } else {
            ErrorHelper.sendError(callback, "CANNOT_FIND_ACTIVITY", "Activity is null");
        }
    }

    /**
     * The response key reuses the action name, e.g. {"shouldGetConsent": true}.
     */
    private void shouldGetConsent(JSONObject data, CallbackContext callback)
    {
        CallbackHelper.sendResponse(callback, SHOULD_GET_CONSENT, IubendaCMP.shouldGetConsent());
    }

    private void getConsentStatus(JSONObject data, CallbackContext callback)
    {
        // Requires FbkIubendaModule to be initialised, otherwise getInstance() throws. The string
        // format is described in getFormattedConsentStatus.
        CallbackHelper.sendResponse(callback,
                        "consentStatus",
                        FbkIubendaModule.getInstance().getFormattedConsentStatus());
    }
    //endregion apis -------------------------------------------------------------------------------
}
