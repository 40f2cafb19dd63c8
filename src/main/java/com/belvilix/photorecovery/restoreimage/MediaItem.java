/*
 * Represents one entry of the restored-photos grid. An entry is either a photo, built from
 * MediaStore columns, or a month header with isHeader set. Equality and hashing use only id.
 */
package com.belvilix.photorecovery.restoreimage;

import android.graphics.Bitmap;

public class MediaItem {
	public boolean isHeader = false;
	public String year, month;
	public long id;
	public String path;
	public int width, height, rotation;
	/**
	 * Stays -1 for headers, since only the photo constructor sets it.
	 */
	public long dateTaken = -1;
	/**
	 * Only the header constructor sets this field. Photos keep 0.
	 */
	public int sectionIndex;
	public Bitmap thumbnail = null;
	
	public MediaItem(long id, String path, long dateTaken, int width, int height) {
		this.id = id;
		this.path = path;
		this.dateTaken = dateTaken;
		this.width = width;
		this.height = height;
	}
	
	public MediaItem(String year, String month, int sectionIndex) {
		isHeader = true;
		this.year = year;
		this.month = month;
		this.sectionIndex = sectionIndex;
	}
		
	@Override
	public boolean equals(Object obj) {
		// Headers never set id, so they all share 0 and compare equal to each other.
		return this == obj || (obj instanceof MediaItem && this.id == ((MediaItem) obj).id);
	}
	
	@Override
	public int hashCode() {		
		// Truncates the long id to int. Equal ids still give equal hashes, as equals requires.
		return (int) id;
	}
	
}
