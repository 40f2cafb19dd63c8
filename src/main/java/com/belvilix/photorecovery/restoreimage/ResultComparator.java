/*
 * Orders ImageItems by descending sequence, then by descending modified, and reports them equal
 * only when both match. RecoveryScanTask sorts photoItems with it, so items with the highest
 * sequence, and the newest among those, come first.
 */
package com.belvilix.photorecovery.restoreimage;

import java.util.Comparator;

class ResultComparator implements Comparator<ImageItem> {
	final RecoveryScanTask task;
	ResultComparator(RecoveryScanTask scanTask){
		this.task = scanTask;
	}
	public int compareItems(ImageItem object1, ImageItem object2) {
		int order = -1;
		if(object1.sequence == object2.sequence)
			if(object1.modified == object2.modified)
				order = 0;
			else if(object1.modified > object2.modified)
				order = -1;
			else
				order = 1;
		else if(object1.sequence > object2.sequence)
			order = -1;
		else
			order = 1;
		return order;
	}

	@Override
	public int compare(ImageItem object1, ImageItem object2) {
		return compareItems(object1, object2);
	}
}
