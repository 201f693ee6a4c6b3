package com.fenlenix.de.utility.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Makes it possible to make an alert. It shows a message with only one button
 * which handler will handle the click.
 * 
 */
public class Alert extends Popup<DialogInterface.OnClickListener> {

	private String buttonText;

	/** Creates an Alert with the given button label. */
	public Alert(Context context, String buttonText) {
		super(context);
		this.buttonText = buttonText;
	}

	/** Creates a Alert with ok as button label. */
	public Alert(Context context) {
		// Uses the platform OK label, resolved once from the context's resources.
		this(context, android.R.string.ok);
	}
	
	public Alert(Context context, int buttonTextId) {
		this(context, context.getResources().getString(buttonTextId));
	}

	@Override
	protected void setButtons(AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
		// A single neutral button; with a null listener the button only closes the dialog.
		builder.setNeutralButton(buttonText, listener);
	}
}
