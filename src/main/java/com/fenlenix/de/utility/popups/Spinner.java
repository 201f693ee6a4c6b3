package com.fenlenix.de.utility.popups;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Spinner utility that shows a non-cancelable progress dialog in an Activity.
 * 
 */
public class Spinner {

	private Context context;
	private ProgressDialog dialog;
	/**
	 * Used by show() with no argument; the same dialog instance is reused for every show.
	 */
	private final String defaultMessage;

	/** Create the spinner and specify a default text for it */
	public Spinner(Context ctx, String defaultSpinnerMessage) {
		context = ctx;

		defaultMessage = defaultSpinnerMessage;
		if (dialog == null) {
			if (isDialogThemeSupported()) {
				dialog = new ProgressDialog(ctx,
						AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			} else {
				dialog = new ProgressDialog(ctx);
			}

			// The back button cannot close it; only hide() does.
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		}
	}

	/** Show the spinner with the default text */
	public void show() {
		show(defaultMessage);
	}

	/** Show the spinner with the specified text */
	public void show(String text) {
		// Context must be an Activity, otherwise this cast throws ClassCastException; a finishing
		// activity only gets a warning.
		if (!((Activity) context).isFinishing()) {
			dialog.setMessage(text);
			dialog.show();
		} else {
			Log.w("Spinner", "Cannot show spinner: the parent activity seems to be finished "+context);
		}
	}

	/** Hide the spinner */
	public void hide() {
		try {
			// Any failure while dismissing is logged and swallowed.
			dialog.dismiss();
		} catch (Throwable e) {
			Log.e("Spinner", "Spinner hide error " + e.getMessage(),e);
			e.printStackTrace();
		}
	}

	/** True if the spinner is showed, false otherwise */
	public boolean isShowing(){
		return dialog.isShowing();
	}
	private static boolean isDialogThemeSupported() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
	}
}
