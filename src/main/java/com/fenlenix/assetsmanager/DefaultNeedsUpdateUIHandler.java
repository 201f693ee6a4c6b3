/*
 * Offers an optional app update in a confirm dialog. Confirming opens appStoreUrl in an
 * ACTION_VIEW intent, tells the app update handler to stop and finishes the activity. Cancelling
 * hides this handler and tells the app update handler to complete, so the installer flow goes on.
 * Each close that reaches these callbacks calls exactly one of stop or complete, and the caller's
 * flow depends on receiving that signal.
 */
package com.fenlenix.assetsmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenlenix.de.assetmanager.DEAppCheckResult;
import com.fenlenix.de.assetmanager.DEAssetManagerDelegate;
import com.fenlenix.de.assetmanager.R;
import com.fenlenix.de.utility.Utility;
import com.fenlenix.de.utility.popups.ConfirmDialog;
import com.fenlenix.de.utility.popups.OnCloseDialog;

public class DefaultNeedsUpdateUIHandler extends AbstactAppUpdateUIHandler {

    /**
     * Receives the user's choice: stop after confirming, complete after cancelling.
     */
    private DEAssetManagerDelegate.AppUpdateHandler appUpdateHandler;

    public DefaultNeedsUpdateUIHandler(DEAppCheckResult appCheckResult, DEAssetManagerDelegate.AppUpdateHandler appUpdateHandler, Context context) {
        super(appCheckResult, context);
        this.appUpdateHandler = appUpdateHandler;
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
        // The context must also be an Activity, since the confirm path casts it to finish it.
        final Context ctx = getContext();
        if (ctx == null) {
            throw new IllegalArgumentException("Activity context is null in DefaultNeedsUpdateUIHandler.show");
        }
        ConfirmDialog alert = new ConfirmDialog(ctx);
        alert.show(R.string.DEAssetManager_newAppVersionAvailable_title,
                R.string.DEAssetManager_newAppVersionAvailable_message,
                new OnCloseDialog() {

                    @Override
                    public void onConfirmDialog() {
                        // Logs the store URL before leaving the app so a bad URL can be traced.
                        Utility.logD("Going to app store: " + appCheckResult.appStoreUrl);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appCheckResult.appStoreUrl));
                        ctx.startActivity(i);
                        // Stop is signalled before finishing, so the caller knows not to continue
                        // the install flow.
                        appUpdateHandler.stop();
                        ((Activity) ctx).finish();
                    }

                    @Override
                    public void onCancelDialog() {
                        // Qualified to name the enclosing handler's hide from inside the anonymous
                        // OnCloseDialog.
                        DefaultNeedsUpdateUIHandler.this.hide();
                        appUpdateHandler.complete();
                    }
                });
    }
}
