/*
 * Toggles the tapped image's selection and keeps selectedCount and the restore text in step. While
 * a page is still loading, a tap only swaps the yellow loading bar for the red one.
 */
package com.belvilix.photorecovery.restoreimage;

import android.view.View;
import android.widget.AdapterView;

/**
 * Toggles the tapped image's selection on the current page.
 */
class PageItemClickListener implements AdapterView.OnItemClickListener {
    final ImgActivity activity;

    PageItemClickListener(ImgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.ready) {
            activity.yellowBar.setVisibility(View.GONE);
            activity.redBar.setVisibility(View.VISIBLE);
        } else {
            // Grid positions are page-relative, so the page offset is added: page 1, qty 12, cell
            // 3 is item 15.
            ImageItem item = (ImageItem) activity.items.get(activity.page * activity.qty + position);
            item.selected = !item.selected;
            activity.selectedCount += item.selected ? 1 : -1;
            activity.adapter.notifyDataSetChanged();
            activity.sizeText.setText(activity.getString(R.string.restore_start, activity.selectedCount));
        }
    }
}
