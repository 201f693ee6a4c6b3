/*
 * Shows a single-button alert saying an app update is required. The button opens appStoreUrl with
 * an ACTION_VIEW intent, dismisses the alert, hides this handler and finishes the activity, so the
 * app cannot carry on without updating.
 */
package com.fenlenix.assetsmanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenlenix.de.assetmanager.DEAppCheckResult;
import com.fenlenix.de.assetmanager.R;
import com.fenlenix.de.utility.popups.Alert;

public class DefaultForceUpdateUIHandler extends AbstactAppUpdateUIHandler {

    public DefaultForceUpdateUIHandler(DEAppCheckResult appCheckResult, Context context) {
        super(appCheckResult, context);
    }

    @Override
    public void show() {
        if (isInMainThread()) {
            showImpl();
        } else {
            scheduleInMainThread(() -> showImpl());
        }
    }

    private void showImpl() {
        // The context is later cast to Activity, so it must be one or the button press throws
        // ClassCastException.
        final Context ctx = getContext();
        if (ctx == null) {
            // Thrown on whichever thread runs showImpl, which may be the main thread after
            // scheduling.
            throw new IllegalArgumentException("Activity context is null in DefaultForceUpdateUIHandler.show");
        }
        Alert alert = new Alert(ctx);
        alert.show(R.string.DEAssetManager_appUpdateNeeded_title, R.string.DEAssetManager_appUpdateNeeded_message, (DialogInterface dialog, int which) -> {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appCheckResult.appStoreUrl));
            ctx.startActivity(i);
            dialog.dismiss();
            hide();
            ((Activity) ctx).finish();
        });
    }
}
