/*
 * Deletes each selected file off the UI thread and records only those whose delete succeeded. Back
 * on the UI thread it removes them from the screen's list and from the scan's shared photoItems,
 * recomputes the counts, page bounds and labels, and reloads the page.
 */
package com.belvilix.photorecovery.restoreimage;

import android.os.AsyncTask;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes the selected files and takes them out of the screen's list and the scan's results.
 */
class DeleteTask extends AsyncTask<Void, Void, Void> {
    final ImgActivity activity;
    private final ArrayList<ImageItem> deleted = new ArrayList<ImageItem>();

    DeleteTask(ImgActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (Object o : activity.items) {
            ImageItem item = (ImageItem) o;
            // A file that fails to delete stays selected and stays listed.
            if (item.selected && new File(item.filePath).delete()) {
                deleted.add(item);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.items.removeAll(deleted);
        RestoreBaseActivity.photoItems.removeAll(deleted);
        activity.selectedCount -= deleted.size();
        activity.totalCount = activity.items.size();
        // This is the last page index: 25 items with qty 12 gives 24 / 12 = 2, so pages run 0 to
        // 2. The current page is then clamped so a shorter list never leaves it past the end.
        activity.pageTotal = (activity.totalCount - 1) / activity.qty;
        activity.page = Math.min(activity.page, activity.pageTotal);
        ((TextView) activity.findViewById(R.id.txt_cntAll)).setText(activity.getString(R.string.qty_all, activity.totalCount));
        activity.sizeText.setText(activity.getString(R.string.restore_start, activity.selectedCount));
        // The folder screen redoes this folder when the user comes back
        if (activity.folderPos >= 0) {
            FolderActivity.pendingFolder = activity.folderPos;
        }
        activity.reloadPage();
    }
}
