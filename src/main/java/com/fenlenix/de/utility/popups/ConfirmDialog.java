package com.fenlenix.de.utility.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows an AlertDialog with 2 buttons that let the user confirm or cancel the
 * opening. The handler is called according to user's choice. With this dialog
 * it's also possible to specify the button labels
 * 
 */
public class ConfirmDialog extends Popup<OnCloseDialog> {

	private String cancelText;
	private String confirmText;

	/** Makes possible to specify the button labels */
	public ConfirmDialog(Context context, String confirmText, String cancelText) {
		super(context);

		this.confirmText = confirmText;
		this.cancelText = cancelText;
	}
	
	/**
	 * Labels are resolved from resources once, at construction.
	 */
	public ConfirmDialog(Context context, int confirmTextId, int cancelTextId) {
		this(context, context.getResources().getString(confirmTextId),
				context.getResources().getString(cancelTextId));
	}

	/** Creates a ConfirmDialog with ok and cancel as labels for buttons */
	public ConfirmDialog(Context context) {
		this(context, android.R.string.ok, android.R.string.cancel);
	}

	@Override
	protected void setButtons(AlertDialog.Builder builder,
			final OnCloseDialog listener) {
		// Each button calls one handler method; a null listener is allowed and the button then
		// only closes the dialog.
		builder.setPositiveButton(confirmText,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onConfirmDialog();
						}
					}
				});
		// The negative button maps to onCancelDialog; the dialog is not cancelable, so these
		// buttons are the user's only way to close it.
		builder.setNegativeButton(cancelText,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onCancelDialog();
						}
					}
				});
	}
}
