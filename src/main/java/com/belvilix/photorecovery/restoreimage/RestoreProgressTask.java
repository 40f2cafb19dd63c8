/*
 * Shows a restore progress panel while loadThumbnails runs on folder items. The constructor runs
 * on the UI thread: it shows and animates the panel, sets max and resets the counters. The
 * background pass handles either the single position or every item, publishing before each one. A
 * last publish with finished set hides the panel and refreshes FolderActivity.folderAdapter.
 */
package com.belvilix.photorecovery.restoreimage;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RestoreProgressTask extends AsyncTask<Void, Void, Void> {
	private ProgressBar progressBar;
	private TextView countText, percentText;
	private int progress, max;
	private boolean finished = false;
	/**
	 * -1 means process all folder items. Any index of 0 or more means only that item.
	 */
	private int position = -1;
	private Activity activity;
	
	public RestoreProgressTask(Activity activity, Animation animation, Animation imgAnimation, int position) {
		this.activity = activity;
		activity.findViewById(R.id.rlt_prgBar).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.rlt_prgBar).startAnimation(animation);
		activity.findViewById(R.id.lnr_prgBarAnim).startAnimation(imgAnimation);
		progressBar = (ProgressBar) activity.findViewById(R.id.prgBar);        
        this.position = position;
        
        // For example, position 2 gives max 1, and position -1 with 8 folder items gives max 8.
        max = this.position >= 0 ? 1 : FolderActivity.folderItems.size();
		progressBar.setMax(max);
		progressBar.setProgress(0);
		
		((TextView) activity.findViewById(R.id.txt_max)).setText("/" + max);

        progress = 0;
        percentText = (TextView) activity.findViewById(R.id.txt_per);
        percentText.setText("0%");
        countText = (TextView) activity.findViewById(R.id.txt_prg);
        countText.setText("0");
        
        finished = false;
	}


	protected Void restoreItems(Void... param) {
		try {
			if (position >= 0) {
				// The count rises before the item's work, so the bar reaches max as the last item
				// starts.
				progress++;
				publishProgress();
				FolderActivity.folderItems.get(position).loadThumbnails();
			}else {
				for (PreviewItem folderItem : FolderActivity.folderItems) {
					progress++;
					publishProgress();
					folderItem.loadThumbnails();		
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The finished flag is set before the last publish, so that update closes the panel
		// instead of drawing a count.
		finished = true;
		publishProgress();

		return null;
	}

	protected void updateProgress(Void... param) {
		if (finished) {
			// The flag is reset so that a stray later update draws progress instead of repeating
			// the close.
			finished = false;
			activity.findViewById(R.id.rlt_prgBar).setVisibility(View.GONE);
			FolderActivity.folderAdapter.notifyDataSetChanged();
		}else {
			progressBar.setProgress(progress);
			countText.setText(progress + "");
			// percentage of the items processed so far
			percentText.setText((int) (progress/(max/100f)) + "%");
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return restoreItems(params);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		updateProgress(values);
	}

}
