package org.telratro.ng.recipe.interfaces;

/**
 * Listener interface for dialog button click.
 *
 *
 */
public interface OnDialogButtonClickListener {
	/**
	 * Called when the positive button of the dialog is clicked.
	 */
	public void onDialogPositiveBtnClick();
	public void onDialogNegativeBtnClick();
}
