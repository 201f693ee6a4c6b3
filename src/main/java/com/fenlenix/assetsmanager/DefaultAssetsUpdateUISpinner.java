/*
 * Wraps one spinner carrying the check-assets message and runs each show or hide on the main
 * thread, directly when already there and otherwise through scheduleInMainThread.
 */
package com.fenlenix.assetsmanager;

import android.content.Context;

import com.fenlenix.de.assetmanager.R;
import com.fenlenix.de.utility.popups.Spinner;

public class DefaultAssetsUpdateUISpinner implements AppUpdateUIHandler {

    private Spinner spinner;

    public DefaultAssetsUpdateUISpinner(Context context) {
        // Created once here, so show and hide always act on the same spinner instance.
        spinner = new Spinner(context, context.getString(R.string.DEAssetManager_checkAssets));
    }

    @Override
    public void hide() {
        if (AbstactAppUpdateUIHandler.isInMainThread()) {
            spinner.hide();
        } else {
            AbstactAppUpdateUIHandler.scheduleInMainThread(() -> spinner.hide());
        }
    }

    @Override
    public void show() {
        if (AbstactAppUpdateUIHandler.isInMainThread()) {
            spinner.show();
        } else {
            AbstactAppUpdateUIHandler.scheduleInMainThread(() -> spinner.show());
        }
    }

}
