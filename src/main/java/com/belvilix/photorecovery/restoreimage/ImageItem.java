package com.belvilix.photorecovery.restoreimage;

/**
 * One image found by the scan.
 */
public class ImageItem {
	public String filePath;
	// Stored with a header (.tec) and decoded through FileBytes
	public boolean reencode;
	// Size class, an index into sizeFilter
	public int sizeIndex;
	/**
	 * Shown as the "w x h" label and written to MediaStore on restore.
	 */
	public int width, height;
	// Date bucket 0..4, an index into dateFilter
	public int dateIndex;
	/**
	 * Written to MediaStore's DATE_TAKEN, which is in milliseconds since the epoch.
	 */
	public long modified;
	public long sequence;
	// Directory the image was found in
	public int groupId;
	public boolean pending = false;
	/**
	 * Toggled by PageItemClickListener; selectedCount must stay equal to the number of items set.
	 */
	public boolean selected = false;

	public ImageItem(String filePath, boolean reencode, int sizeIndex, int width, int height, int dateIndex, long modified, long sequence, int groupId) {
		this.filePath = filePath;
		this.reencode = reencode;
		this.sizeIndex = sizeIndex;
		this.width = width;
		this.height = height;
		this.dateIndex = dateIndex;
		this.modified = modified;
		this.sequence = sequence;
		this.groupId = groupId;
	}
}
