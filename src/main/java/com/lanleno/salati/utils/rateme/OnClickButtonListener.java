package com.lanleno.salati.utils.rateme;

/**
 * Interface of event click
 */
public interface OnClickButtonListener {
	/**
	 * Receives which button was clicked as an int code.
	 */
	void onClickButton(int which);
}
