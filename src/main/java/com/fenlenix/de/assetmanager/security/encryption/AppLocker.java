/*
 * Eager singleton whose lock finishes the given activity and the activities below it that share
 * its affinity. The call goes through runOnUiThread. A context that is not an Activity is ignored.
 */
package com.fenlenix.de.assetmanager.security.encryption;

import android.app.Activity;
import android.content.Context;

/**
 * Stops the app from being used after a failed assets check: its activities are closed.
 */
public class AppLocker {

    private static final AppLocker INSTANCE = new AppLocker();

    public static AppLocker getInstance() {
        return INSTANCE;
    }

    public void lock(Context context) {
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            activity.runOnUiThread(activity::finishAffinity);
        }
    }
}
