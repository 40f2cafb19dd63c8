package com.belvilix.photorecovery.restoreimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads item.thumbnail from a URL in the background, then asks the list adapter to redraw. A
 * failure is only logged, and a body that does not decode leaves the thumbnail as it was.
 */
public class BitmapDownloadTask extends AsyncTask<Void, Void, Void> {
	final PreviewItem item;
	private String url;

	public BitmapDownloadTask(PreviewItem item, String url) {
		this.item = item;
		this.url = url;
	}

	protected Void downloadImage(Void... params) {

		try (InputStream stream = new URL(url).openStream()) {
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			if (bitmap != null) {
				item.thumbnail = bitmap;
				publishProgress();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return downloadImage(params);
	}

	protected void notifyChanged(Void... values) {
		FolderActivity.folderAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		notifyChanged(values);
	}

}
