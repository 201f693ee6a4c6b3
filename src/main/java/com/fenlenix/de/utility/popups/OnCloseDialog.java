package com.fenlenix.de.utility.popups;

/**
 * Makes it possible to create custom OnCloseDialog handler.
 */
public interface OnCloseDialog {
	/**
	 * Called on the positive button; onCancelDialog on the negative one.
	 */
	void onConfirmDialog();
	void onCancelDialog();
}
