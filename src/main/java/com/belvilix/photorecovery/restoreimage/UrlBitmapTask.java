/*
 * Downloads the first string parameter as a URL and decodes it into a Bitmap on a background
 * thread, then hands the result to the callback on the UI thread. A missing argument, a bad URL,
 * an I/O error or an undecodable body yields null, and a null callback drops the result.
 */
package com.belvilix.photorecovery.restoreimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlBitmapTask extends AsyncTask<String, Void, Bitmap> {
	private BitmapCallback callback;

	public UrlBitmapTask(BitmapCallback callback) {
		this.callback = callback;
	}

	protected Bitmap loadBitmap(String... par) {
		if (par == null || par.length < 1)
			return null;
		String url = par[0];
		try (InputStream is = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(is);
		} catch (MalformedURLException ex) {

		} catch (IOException ex) {

		}
		return null;
	}

	protected void deliverResult(Bitmap result) {
		super.onPostExecute(result);
		if (callback != null)
			callback.onBitmapLoaded(result);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		deliverResult(result);
	}
}
