/*
 * Callback pair for the left and right buttons of a two-button dialog.
 */
package obvarex.p2pwificam.client;

public interface OnDialogBtnClickListener {
	
	void onLeftClick();
	void onRightClick();
}
