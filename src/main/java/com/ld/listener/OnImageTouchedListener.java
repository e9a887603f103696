package com.ld.listener;

/**
 * Callback invoked when an image is touched.
 */
public interface OnImageTouchedListener {

	/**
	 * Called when the image is touched.
	 */
	public void onImageTouched();
}
