/*
 * Static holder for one store backed by SharedPreferences. initialize replaces the instance and
 * getInstance returns it; until initialize has run, getInstance returns null. Values are stored as
 * strings, and versions pass through Version's string form in both directions.
 */
package com.fenlenix.de.assetmanager.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlenix.de.utility.Version;

/**
 * Persistent key/value store of the asset manager state (assets path, current asset version).
 * It is set up once by {@link com.fenlenix.de.assetmanager.config.DEAssetManagerModuleInitializer#initialize(Context)}.
 */
public class AssetStorage {

    private static final String PREFERENCES_NAME = "DEAssetManager";

    private static AssetStorage instance;

    private final SharedPreferences preferences;

    private AssetStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized void initialize(Context context) {
        // Uses the application context so the store never keeps an activity alive. Calling
        // initialize again swaps in a new instance over the same preferences file.
        instance = new AssetStorage(context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    public static synchronized AssetStorage getInstance() {
        return instance;
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void set(String key, String value) {
        // commit writes synchronously and its boolean result is ignored. A null value removes the
        // key, so get then returns null.
        preferences.edit().putString(key, value).commit();
    }

    /**
     * A null version is stored as null, which clears the key.
     */
    public void set(String key, Version version) {
        set(key, version != null ? version.asString() : null);
    }

    /**
     * @return the stored version, or {@link Version#zero()} when none is stored
     */
    public Version getVersion(String key) {
        return Version.tryParse(get(key));
    }
}
