/*
 * Shows asset download progress in a horizontal ProgressDialog, but only when the showProgress
 * preference is true. The constructor reads that flag and the title and message strings from
 * resources, then builds the dialog. beginDownload sets the maximum to the file count and shows
 * the dialog, publishProgress moves the bar while the dialog is showing, and success or failure
 * hides it again.
 */
package com.fenlenix.assetsmanager;

import android.app.ProgressDialog;
import android.content.Context;

import com.fenlenix.de.assetmanager.DEAssetManager;
import com.fenlenix.de.assetmanager.R;
import com.fenlenix.de.motifconnector.handlers.AssetsDownloadProgressHandler;

import org.apache.cordova.CordovaPreferences;

/**
 * Shows the assets download progress in a {@link ProgressDialog}.
 *
 */
public class DefaultAssetsDownloadProgressHandler implements AssetsDownloadProgressHandler {


    /**
     * Preference key that turns the dialog on; it is read once in the constructor.
     */
    public static final String ASSET_MANAGER_SHOW_PROGRESS_KEY = "assetManager.showProgress";

    /**
     * Stays false when the preference is absent, and then each callback does nothing.
     */
    private boolean showAssetDownloadProgressBar = false;

    public static final String ASSET_MANAGER_SHOW_PROGRESS_TITLE_KEY = "assetManager.showProgressTitle";

    public static final String ASSET_MANAGER_SHOW_PROGRESS_MESSAGE_KEY = "assetManager.showProgressMessage";

    private String assetDownloadProgressTitle;

    private String assetDownloadProgressMessage;

    private ProgressDialog assetDownloadProgressDialog;

    /**
     *
     * @param prefs the Cordova preferences.
     * @param ctx the context used for strings and the dialog.
     */
    public DefaultAssetsDownloadProgressHandler(final Context ctx, CordovaPreferences prefs) {

        showAssetDownloadProgressBar = prefs.getBoolean(ASSET_MANAGER_SHOW_PROGRESS_KEY, false);
        assetDownloadProgressMessage = ctx.getString(R.string.DEAssetManager_assetsUpdate);
        assetDownloadProgressTitle = ctx.getString(R.string.DEAssetManager_assetsUpdate_title);
        // The dialog is built even when the flag is false, so it exists before any callback runs.
        setUpProgressDialog(ctx);
    }

    /**
     * @param ctx the context used to create the dialog.
     */
    private void setUpProgressDialog(Context ctx) {
        assetDownloadProgressDialog =  new ProgressDialog(ctx);
        assetDownloadProgressDialog.setMessage(getAssetDownloadProgressMessage());
        // Determinate mode makes the bar show progress against the maximum set in beginDownload.
        assetDownloadProgressDialog.setIndeterminate(false);
        assetDownloadProgressDialog.setTitle(getAssetDownloadProgressTitle());
        assetDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user cannot dismiss the dialog while files download.
        assetDownloadProgressDialog.setCancelable(false);
    }

    @Override
    public void beginDownload(int count) {
        if (isShowAssetDownloadProgressBar()) {
            // For example, a count of 5 sets the maximum to 5 and resets progress to 0; a later
            // publishProgress with 3 already downloaded shows 3 of 5.
            assetDownloadProgressDialog.setMax(count);
            assetDownloadProgressDialog.setProgress(0);
            assetDownloadProgressDialog.show();
        }
    }

    @Override
    public void publishProgress(DownloadProgressInfo info) {
        // Progress updates that arrive while the dialog is not showing are ignored.
        if (isShowAssetDownloadProgressBar() && assetDownloadProgressDialog.isShowing() ) {
            assetDownloadProgressDialog.setProgress(info.getAlreadyDownloaded());
        }
    }

    @Override
    public void downloadSuccess() {
        if (isShowAssetDownloadProgressBar()) {
            // hide keeps the dialog object, so a later beginDownload can reset and show the same
            // dialog again.
            assetDownloadProgressDialog.hide();
        }
    }

    @Override
    public void downloadFail() {
        if (isShowAssetDownloadProgressBar()) {
            // A failed download also hides the dialog.
            assetDownloadProgressDialog.hide();
        }
    }

    private void cleanAssetsProgressHandler(){
        DEAssetManager assetManager = DEAssetManager.getAssetManager();
        // Sets the shared asset manager's progress handler to null, detaching whatever handler it
        // held.
        assetManager.setAssetsDownloadProgressHandler(null);
    }

    /**
     * Getter flag di visualizzazione barra di progresso donwload assets.
     *
     * @return : valore del flag.
     */
    public boolean isShowAssetDownloadProgressBar() {
        return showAssetDownloadProgressBar;
    }

    /**
     * Getter Messaggio associato alla progress da visualizzare.
     *
     * @return ：messaggio da visualizzare.
     */
    public String getAssetDownloadProgressMessage() {
        return assetDownloadProgressMessage;
    }

    /**
     * Getter Titolo associato alla progress da visualizzare.
     *
     * @return ：titolo da visualizzare.
     */
    public String getAssetDownloadProgressTitle() {
        return assetDownloadProgressTitle;
    }

}
