/*
 * Holds one folder row: its path, a display name and up to two thumbnails taken from the
 * photoItems that share its groupId and pass the size and date filters. loadThumbnails,
 * markRecovered and collectItems each rescan FolderActivity.photoItems with that same test, so the
 * row follows the current filters. Rows with groupId -1 act as markers and skip all three.
 * loadThumbnail decodes a file down to roughly 100 px on its short side.
 */
package com.belvilix.photorecovery.restoreimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class PreviewItem {
	public Bitmap thumbnail, secondThumbnail;// First two images for preview
	// purpose;
	public String path = null, firstPath = "", secondPath = "";
	// First and second path so we can tell if
	// when can reuse thumbnail bitmaps
	public String fileName;
	public String tag = null;
	public boolean allRecovered = false;
	/**
	 * matchCount is the number of filtered group members found by the last loadThumbnails call.
	 */
	public int groupId = -1, matchCount, category = 0;

	public PreviewItem() {

	}

	public PreviewItem(int category) {
		this.category = category;
	}

	/**
	 * The display name is the last path segment without one leading dot, so /a/.cache gives cache;
	 * this.path keeps the full path.
	 */
	public PreviewItem(String path, int groupId) {
		this.path = path;
		int sep = path.lastIndexOf("/");
		if (sep != -1)
			path = path.substring(sep + 1);
		this.fileName = path;
		if (this.fileName.startsWith("."))
		{
			this.fileName = this.fileName.substring(1);
		}
		this.groupId = groupId;
		// photoItems must already hold this group's items, since the thumbnails are picked from it
		// here.
		loadThumbnails();
	}

	/**
	 * Bounds are read first to choose a power-of-two sample size near min/100, decoded as RGB_565.
	 * A reencode file is read into memory once and decoded twice from that buffer. Otherwise the
	 * file is opened twice, because a consumed stream cannot be rewound. Any exception returns
	 * null.
	 */
	public static Bitmap loadThumbnail(String path, boolean reencode) {
		Bitmap bmp;
		try {
			byte[] buffer = null;
			File file = new File(path);
			if (file == null)
				return null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			if (reencode) {
				buffer = FileBytes.readFileBytes(file);
				BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
			} else {
				InputStream str = new FileInputStream(file);
				BitmapFactory.decodeStream(str, null, options);
				str.close();
			}
			final float min = options.outWidth < options.outHeight ? (float) options.outWidth
					: (float) options.outHeight;
			final int trueFactor = (int) Math.floor(min / 100);
			BitmapFactory.Options resizeOpts = new BitmapFactory.Options();
			resizeOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			int bestScaleFactor = 2;
			while (bestScaleFactor < trueFactor) {
				resizeOpts.inSampleSize = bestScaleFactor;
				bestScaleFactor *= 2;
			}
			if (Math.abs(bestScaleFactor - trueFactor) < Math.abs(resizeOpts.inSampleSize - trueFactor))
				resizeOpts.inSampleSize = bestScaleFactor;
			if (buffer != null)
				return BitmapFactory.decodeByteArray(buffer, 0, buffer.length,
						resizeOpts);
			else {
				InputStream str = new FileInputStream(file);
				final Bitmap bmp2 = BitmapFactory.decodeStream(str, null,
						resizeOpts);
				str.close();
				return bmp2;
			}
		} catch (Exception e) {
			bmp = null;
		}
		return bmp;
	}

	public void clear() {
		this.tag = null;
		this.fileName = null;
		this.path = null;
		if (this.thumbnail != null) {
			this.thumbnail = null;
		}
		if (this.secondThumbnail != null)
			this.secondThumbnail = null;
	}

	public void loadThumbnails() {
		if (groupId == -1)
			return;
		matchCount = 0;
		int size = FolderActivity.photoItems.size();
		int needed = 1;
		boolean allPending = true;
		for (int i = 0; i < size; i++) {
			ImageItem cur = (ImageItem) FolderActivity.photoItems.get(i);
			if (cur.groupId == groupId && FolderActivity.sizeFilter[cur.sizeIndex]
					&& FolderActivity.dateFilter[cur.dateIndex]) {
				matchCount++;
				if (cur.pending == false)
					allPending = false;
				// needed goes 1 → 2 → 3 as the first and second matches are seen. A bitmap is
				// reloaded only when the matching path differs from the cached one.
				if (needed == 1) {
					needed++;
					if (!firstPath.equals(cur.filePath)) {
						firstPath = cur.filePath;

						thumbnail = loadThumbnail(firstPath, cur.reencode);
					}
				} else if (needed == 2) {
					needed++;
					if (!secondPath.equals(cur.filePath)) {
						secondPath = cur.filePath;

						secondThumbnail = loadThumbnail(secondPath,
								cur.reencode);
					}
				}
			}
		}
		// Slots not reached on this pass are cleared; for example, a single match leaves needed at
		// 2 and drops the second thumbnail.
		if (needed <= 1) {
			this.thumbnail = null;
			firstPath = "";
		}
		if (needed <= 2) {
			this.secondThumbnail = null;
			secondPath = "";
		}

		// This is true when every match is pending, and also when there are no matches at all.
		allRecovered = allPending;

	}

	/**
	 * Marks only the filtered members as pending; items hidden by the current filters keep their
	 * state.
	 */
	public void markRecovered() {
		if (groupId == -1)
			return;
		int size = FolderActivity.photoItems.size();
		for (int i = 0; i < size; i++) {
			ImageItem cur = (ImageItem) FolderActivity.photoItems.get(i);
			if (cur.groupId == groupId && FolderActivity.sizeFilter[cur.sizeIndex]
					&& FolderActivity.dateFilter[cur.dateIndex]) {
				cur.pending = true;
			}
		}
		allRecovered = true;
	}

	/**
	 * Returns a new list of the filtered group members, empty for marker rows.
	 */
	public ArrayList collectItems() {
		ArrayList out = new ArrayList();
		if (groupId == -1)
			return out;
		int size = FolderActivity.photoItems.size();
		for (int i = 0; i < size; i++) {
			ImageItem cur = (ImageItem) FolderActivity.photoItems.get(i);
			if (cur.groupId == groupId && FolderActivity.sizeFilter[cur.sizeIndex]
					&& FolderActivity.dateFilter[cur.dateIndex]) {
				out.add(cur);
			}
		}
		return out;
	}
}
