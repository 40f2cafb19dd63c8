/*
 * Downloads an image on a background thread and decodes it into a Bitmap. It then hands the bitmap
 * to the UI thread through publishProgress, which sets it on the target ImageView.
 */
package com.belvilix.photorecovery.restoreimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageUrlTask extends AsyncTask<Void, Void, Void> {
	private String url;
	private ImageView target;
	private Bitmap bitmap;

	public ImageUrlTask(String url, ImageView target) {
		this.url = url;
		this.target = target;
	}

	protected Void downloadImage(Void... param) {
		// try-with-resources closes the URL stream even when decoding throws.
		try (InputStream is = new URL(url).openStream()) {
			bitmap = BitmapFactory.decodeStream(is);

			// Publishes only on a successful decode. When the download or decode fails, the
			// ImageView keeps whatever it showed before.
			if (bitmap != null)
				publishProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected void showImage(Void... param) {
		// Runs on the UI thread via onProgressUpdate, so touching the view is allowed.
		target.setImageBitmap(bitmap);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return downloadImage(params);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		showImage(values);
	}

}
