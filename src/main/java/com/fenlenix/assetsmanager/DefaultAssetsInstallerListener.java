/*
 * Turns installer callbacks into UI: a spinner shown on start and hidden on completion, a progress
 * handler fed the download begin, progress, success and fail events, and dialogs for forced or
 * optional app updates. The constructor builds the spinner and progress handler once through
 * protected factory methods, so subclasses can swap the UI by overriding them. Update dialogs are
 * built fresh on each call. Subclasses must supply startApp, which onCompleted runs only after the
 * spinner is hidden.
 */
package com.fenlenix.assetsmanager;

import android.app.Activity;

import com.fenlenix.de.assetmanager.DEAppCheckResult;
import com.fenlenix.de.assetmanager.DEAssetManagerDelegate;
import com.fenlenix.de.motifconnector.handlers.AssetsDownloadProgressHandler;

import org.apache.cordova.CordovaPreferences;

public abstract class DefaultAssetsInstallerListener implements AssetsInstaller.AssetsInstallerListener {

    private AppUpdateUIHandler mainProcessIndicator;
    private AssetsDownloadProgressHandler progressHandler;
    /**
     * Shared by every factory method as the context of the UI objects it builds.
     */
    private final Activity activity;
    private CordovaPreferences cordovaPreferences;

    public DefaultAssetsInstallerListener(Activity activity, CordovaPreferences cordovaPreferences) {
        this.activity = activity;
        this.cordovaPreferences = cordovaPreferences;
        // These overridable factories run inside this constructor, so an override runs before the
        // subclass's own fields are assigned and must not depend on them.
        mainProcessIndicator = makeMainProcessIndicator();
        progressHandler = makeProgressHandler();
    }

    public void onStart() {
        mainProcessIndicator.show();
    }

    public void onAssetsDownloadBegin(int filesToDownload) {
        progressHandler.beginDownload(filesToDownload);
    }

    public void onAssetsDownloadProgress(AssetsDownloadProgressHandler.DownloadProgressInfo info) {
        progressHandler.publishProgress(info);
    }

    public void onAssetsDownloadSuccess() {
        progressHandler.downloadSuccess();
    }

    public void onAssetsDownloadFail() {
        progressHandler.downloadFail();
    }

    public void onForceAppUpdate(DEAppCheckResult result) {
        // The handler is not stored, so this class cannot hide it later; its own buttons decide
        // what happens next.
        makeForceAppUpdateUIHandler(result).show();
    }

    public void needsAppUpdate(DEAppCheckResult result, DEAssetManagerDelegate.AppUpdateHandler appUpdateHandler) {
        makeNeedsAppUpdateUIHandler(result, appUpdateHandler).show();
    }

    public void onCompleted() {
        // Hidden before startApp so the spinner does not stay over the started app.
        mainProcessIndicator.hide();
        startApp();
    }

    public abstract void startApp();

    protected AssetsDownloadProgressHandler makeProgressHandler() {
        return new DefaultAssetsDownloadProgressHandler(activity, cordovaPreferences);
    }

    protected AppUpdateUIHandler makeMainProcessIndicator() {
        return new DefaultAssetsUpdateUISpinner(activity);
    }

    protected AppUpdateUIHandler makeNeedsAppUpdateUIHandler(DEAppCheckResult result, DEAssetManagerDelegate.AppUpdateHandler appUpdateHandler) {
        return new DefaultNeedsUpdateUIHandler(result, appUpdateHandler, activity);
    }

    protected AppUpdateUIHandler makeForceAppUpdateUIHandler(DEAppCheckResult result) {
        return new DefaultForceUpdateUIHandler(result, activity);
    }
}
