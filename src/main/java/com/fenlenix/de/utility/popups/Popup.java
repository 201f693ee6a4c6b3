package com.fenlenix.de.utility.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

/**
 * This base class for creation of AlertDialog. It also handle the correct theme
 * according to different version of android. Generic type T is used according
 * to the handler used for the buttons.
 * 
 */
public abstract class Popup<T> {

	/**
	 * The dialog this popup showed last; showing or dismissing the popup affects only it.
	 */
	private AlertDialog dialog;

	private Context context;
	private boolean isThemeSupported;

	/** Creates a AlertDialog */
	public Popup(Context context) {
		this.context = context;
		// API 11 and later offer the themed builder constructor.
		isThemeSupported = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	/** Shows the dialog. In theDialog is possibile to specify title, text and the handler */
	public void show(String title, String message, final T listener) {
		// Closes this popup's previous dialog, so it shows at most one at a time.
		dismiss();
		AlertDialog.Builder builder = null;

		if (isThemeSupported) {
			builder = new AlertDialog.Builder(context,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		// The user can close the dialog only through its buttons.
		builder.setCancelable(false);

		setButtons(builder, listener);

		dialog = builder.create();
		dialog.show();
	}

	/** Shows the dialog. In the string specify the resIds for the strings */
	public void show(int titleId, int messageId, final T listener) {
		String title = context.getResources().getString(titleId);
		String message = context.getResources().getString(messageId);
		show(title, message, listener);
	}

	/** Dismiss the popup if it's showed */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/** Set the buttons. This method must be implemented in the others dedicated Popups */
	protected abstract void setButtons(AlertDialog.Builder builder, T listener);
}
