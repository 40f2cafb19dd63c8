package com.belvilix.photorecovery.restoreimage;

import android.content.DialogInterface;

/**
 * The page dialog: the chosen entry is the page index.
 */
class PageSelectListener implements DialogInterface.OnClickListener {
    final ImgActivity activity;

    PageSelectListener(ImgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The entry index is used as the page itself, so the entries must list pages from 0 in
        // order.
        activity.page = which;
        activity.reloadPage();
    }
}
