package com.ixnezo.view.dialog;

/**
 * The app's own counterpart of android.content.DialogInterface: its click listeners also hand
 * over the text of the button or item that was tapped.
 */
public interface CustomDialogInterface {

	void cancel();

	void dismiss();

	/**
	 * Called when a button or a list item of the dialog is tapped.
	 */
	interface OnClickListener {
		/**
		 * @param dialog the dialog that was tapped
		 * @param which the button (DialogInterface.BUTTON_*) or the position of the item
		 * @param text the item's text, or "" for a button
		 */
		void onClick(CustomDialogInterface dialog, int which, CharSequence text);
	}

	/**
	 * Called when an item of a multi-choice list is checked or unchecked.
	 */
	interface OnMultiChoiceClickListener {
		void onClick(CustomDialogInterface dialog, int which, boolean isChecked);
	}
}
