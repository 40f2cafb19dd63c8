/*
 * Clears ready and shows the yellow bar, then decodes each item of the current page into the slot
 * at the same page position, redrawing after each one. At the end it sets ready again and runs any
 * refresh or reload asked for meanwhile.
 */
package com.belvilix.photorecovery.restoreimage;

import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.IOException;

/**
 * Decodes the thumbnails of the current page into the slots, redrawing the grid as they come.
 */
class PageLoadTask extends AsyncTask<Void, Void, Void> {
    final ImgActivity activity;

    PageLoadTask(ImgActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.ready = false;
        activity.yellowBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        int first = activity.page * activity.qty;
        // Page 1 with qty 12 covers items 12 to 23 and fills slots 0 to 11. A short last page
        // stops at the end of the list.
        for (int i = first; i < activity.items.size() && i < first + activity.qty; i++) {
            ImageItem item = (ImageItem) activity.items.get(i);
            ImageSlot slot = (ImageSlot) activity.slots.get(i - first);
            try {
                slot.thumbnail = activity.decodeThumbnail(item);
            } catch (IOException e) {
                e.printStackTrace();
            }
            slot.fileName = new File(item.filePath).getName();
            slot.label = item.width + " x " + item.height;
            publishProgress();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.ready = true;
        activity.yellowBar.setVisibility(View.GONE);
        activity.redBar.setVisibility(View.GONE);
        // Requests made while ready was false were saved in these flags. They run only now, each
        // once.
        if (activity.needsRefresh) {
            activity.needsRefresh = false;
            activity.adapter.notifyDataSetChanged();
        }
        if (activity.needsReload) {
            activity.needsReload = false;
            activity.reloadPage();
        }
    }
}
