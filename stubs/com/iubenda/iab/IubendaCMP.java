/*
 * Stand-in for the iubenda consent-management SDK (com.iubenda.iab), which can't be had here: a
 * small working replacement with only the members that FbkIubendaModule, FbkIubendaApis and
 * IubendaConfigHelper call (README: "Stand-ins").
 */
package com.iubenda.iab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Consent for purposes 1 to 5, kept in the app's storage. The consent screen is a plain dialog
 * with a choice per purpose and the buttons Save, Accept all and Reject all; saving stores the
 * choice and calls every registered listener.
 */
public class IubendaCMP {

    /**
     * Only five purposes exist here, and isPurposeEnabled answers false for any other number,
     * whereas the IAB consent framework that the iubenda CMP follows defines more than five.
     */
    private static final int PURPOSES = 5;
    private static final String STORED = "stored";

    private static IubendaCMPConfig config;
    private static SharedPreferences store;
    private static String title = "Privacy preferences";
    private static final String[] purposes = {"Purpose 1", "Purpose 2", "Purpose 3", "Purpose 4", "Purpose 5"};
    private static final List<IubendaCMPChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static void initialize(Context context, IubendaCMPConfig cmpConfig) {
        config = cmpConfig;
        // Choices live in a private preferences file named after the site id, not in the IABTCF
        // keys of the default preferences that an IAB-registered CMP such as iubenda's writes, so
        // other SDKs that read those keys find no consent here.
        store = context.getApplicationContext().getSharedPreferences("iubenda-cmp-" + cmpConfig.siteId, Context.MODE_PRIVATE);
        if (cmpConfig.jsonResource != 0) {
            try (InputStream in = context.getResources().openRawResource(cmpConfig.jsonResource)) {
                JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                title = json.optString("title", title);
                for (int i = 0; i < PURPOSES && json.has("purposes"); i++)
                    purposes[i] = json.getJSONArray("purposes").optString(i, purposes[i]);
            } catch (Exception e) {
                throw new IllegalArgumentException("Unreadable iubenda configuration", e);
            }
        }
    }

    public static boolean isPurposeEnabled(int purpose) {
        return store.getBoolean("purpose" + purpose, false);
    }

    public static boolean shouldGetConsent() {
        return config.forceConsent || !store.getBoolean(STORED, false);
    }

    /** Shows the consent screen only when consent is needed. */
    public static void askConsent(Activity activity) {
        if (shouldGetConsent())
            openPreferences(activity);
    }

    /** Shows the consent screen with the saved choice. */
    public static void openPreferences(final Activity activity) {
        activity.runOnUiThread(() -> {
            final boolean[] choice = new boolean[PURPOSES];
            for (int i = 0; i < PURPOSES; i++)
                choice[i] = isPurposeEnabled(i + 1);
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMultiChoiceItems(purposes, choice, (dialog, which, checked) -> choice[which] = checked)
                    .setPositiveButton("Save", (dialog, which) -> save(choice))
                    .setNeutralButton("Accept all", (dialog, which) -> save(new boolean[] {true, true, true, true, true}))
                    .setNegativeButton("Reject all", (dialog, which) -> save(new boolean[PURPOSES]))
                    .setCancelable(false)
                    .show();
        });
    }

    private static void save(boolean[] choice) {
        SharedPreferences.Editor editor = store.edit().putBoolean(STORED, true);
        for (int i = 0; i < PURPOSES; i++)
            editor.putBoolean("purpose" + (i + 1), choice[i]);
        editor.commit();
        for (IubendaCMPChangeListener listener : listeners)
            listener.onConsentChanged();
    }

    public static void registerChangeListener(IubendaCMPChangeListener listener) {
        listeners.add(listener);
    }

    public static void unregisterChangeListener(IubendaCMPChangeListener listener) {
        listeners.remove(listener);
    }
}
