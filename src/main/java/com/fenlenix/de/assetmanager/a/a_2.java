package com.fenlenix.de.assetmanager.a;

import android.content.Context;

import com.fenlenix.de.assetmanager.storage.AssetStorage;

/**
 * Read access to the asset manager store, {@link AssetStorage}.
 */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static void a(Context context) {
        AssetStorage.initialize(context);
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public String b(String key) {
        return AssetStorage.getInstance().get(key);
    }
}
