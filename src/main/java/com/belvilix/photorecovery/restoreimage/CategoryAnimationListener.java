/*
 * Drives the category frame shown at the end of a scan. When the open animation starts, it reveals
 * the frame with a result count and four thumbnails. When the animation ends, it hides the loading
 * overlay.
 */
package com.belvilix.photorecovery.restoreimage;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class CategoryAnimationListener implements Animation.AnimationListener {
	final RecoveryScanTask task;
	CategoryAnimationListener(RecoveryScanTask task){
		this.task = task;
	}
	/**
	 * Counts photos with sequence 2 or more across the whole list.
	 */
	public int countResults() {
		int counted = 0;
		for (ImageItem item : (ArrayList<ImageItem>) RestoreBaseActivity.photoItems)
			if (item.sequence >= 2)
				counted++;
		return counted;

	}
	public void onAnimationEnd(Animation animation) {
		task.activity.findViewById(R.id.rlt_loading).setVisibility(View.GONE);
	}
	public void onAnimationRepeat(Animation animation) {

	}
	public void onAnimationStart(Animation animation) {
		task.activity.findViewById(R.id.rlt_frameCate).setVisibility(View.VISIBLE);
		((TextView)task.activity.findViewById(R.id.txt_cateBtmCnt)).setText(task.activity.getString(R.string.cnt, countResults()));
		final int cateThumbIds[] = {R.id.img_cateThumbnail1, R.id.img_cateThumbnail2, R.id.img_cateThumbnail3, R.id.img_cateThumbnail4};
		// Reads items 0 to 3 without a size check; showFinishStatus attaches this listener only
		// when photoItems holds at least four items.
		for(int i = 0; i < 4; i++)
			((ImageView)task.activity.findViewById(cateThumbIds[i])).setImageBitmap(PreviewItem.loadThumbnail(((ImageItem) RestoreBaseActivity.photoItems.get(i)).filePath, ((ImageItem) RestoreBaseActivity.photoItems.get(i)).reencode));
	}
}
