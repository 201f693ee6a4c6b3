package com.ralvimex.iubenda;

import android.content.Context;
import android.util.Log;

import com.ralvimex.iubenda.config.IubendaConfigHelper;
import com.iubenda.iab.IubendaCMP;
import com.iubenda.iab.IubendaCMPChangeListener;
import com.iubenda.iab.IubendaCMPConfig;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton wrapping IubendaCMP. Consent changes reach JS only through the attached
 * event channel.
 */
public class FbkIubendaModule implements IubendaCMPChangeListener
{
    private static final String TAG = "FbkIubendaModule";

    private static FbkIubendaModule instance;

    private FbkIubendaEventChannel eventChannel;

    //region initialisation ------------------------------------------------------------------------
    /**
     * Initialise the module by setting up the iubenda library with a configuration
     * parsed from a cordova config.xml
     * @param context the application's context
     */
    private FbkIubendaModule(Context context)
    {
        // The config must be read from config.xml before IubendaCMP.initialize receives it.
        IubendaCMPConfig config = IubendaConfigHelper.getIubendaConfig(context);
        IubendaCMP.initialize(context, config);
    }

    public synchronized static void initialize(Context context)
    {
        // Each call builds a fresh instance and re-initialises IubendaCMP. A listener or event
        // channel attached to the previous instance stays with that instance.
        instance = new FbkIubendaModule(context);
    }

    public synchronized static FbkIubendaModule getInstance()
    {
        if (instance == null) {
            // Callers must run initialize() first, which FbkIubendaPlugin does in its own
            // initialize().
            throw new RuntimeException("FbkIubendaModule should be"
                            + " initialized before use. Call initialize"
            );
        }
        return instance;
    }
    //endregion initialisation ---------------------------------------------------------------------


    //region IubendaCMPChangeListener implementation -----------------------------------------------
    /**
     * Notifies that Consent has changed. If an event channel is attached, the formatted
     * consent status is sent to it as a `consent_status_updated` event.
     */
    @Override
    public void onConsentChanged()
    {
        // Changes that happen before openEventChannel has been called are dropped, not queued.
        if (eventChannel == null) return;
        try {
            JSONObject obj = new JSONObject();
            obj.put("consent_status", getFormattedConsentStatus());
            eventChannel.fireEvent("consent_status_updated", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion IubendaCMPChangeListener implementation --------------------------------------------

    //region consent status pre- & post- single string conversion ---------------------------------


    /**
     * Getter to read all consent purposes at once, via `IubendaCMP.isPurposeEnabled`.
     * The formatting of the data makes it a simple matter to understand in code which
     * purpose that has been authorised or denied.
     * @return a string representation of all 5 purpose's consents in the format `purpose1:false|purpose2:false|...`
     */
    public String getFormattedConsentStatus()
    {
        // Reads purposes 1 to 5 only. Example:
        // "purpose1:true|purpose2:false|purpose3:false|purpose4:true|purpose5:false".
        return String.format(
                        "purpose1:%b|purpose2:%b|purpose3:%b|purpose4:%b|purpose5:%b",
                        IubendaCMP.isPurposeEnabled(1),
                        IubendaCMP.isPurposeEnabled(2),
                        IubendaCMP.isPurposeEnabled(3),
                        IubendaCMP.isPurposeEnabled(4),
                        IubendaCMP.isPurposeEnabled(5)
        );
    }
    //endregion consent status pre- & post- single string conversion -------------------------------
    //region attaching & unattaching ---------------------------------------------------------------

    //region event bridge channel
    public void attachEventChannel(CallbackContext callback)
    {
        // Replaces any earlier channel, so only the latest JS callback receives events.
        eventChannel = new FbkIubendaEventChannel(callback);
    }
    //endregion

    //region consent changed listener
    /**
     * Attach the implemented consent change listener
     */
    public void attachConsentListener()
    {
        Log.i(TAG, "Attach consent listener");
        IubendaCMP.registerChangeListener(this);
    }

    /**
     * Disconnect the consent change listener
     */
    public void detachConsentListener()
    {
        Log.i(TAG, "Detach consent listener");
        IubendaCMP.unregisterChangeListener(this);
    }
    //endregion consent changed listener
    //endregion attaching & unattaching ------------------------------------------------------------
}
