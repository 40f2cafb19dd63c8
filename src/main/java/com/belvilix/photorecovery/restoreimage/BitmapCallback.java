/*
 * Receives UrlBitmapTask's result on the UI thread, null on failure.
 */
package com.belvilix.photorecovery.restoreimage;

import android.graphics.Bitmap;

public interface BitmapCallback {
	public void onBitmapLoaded(Bitmap bmp);
}
