/*
 * Starts the item_select animation on a tapped row's frame. It hands the row's holder and click
 * position to an ItemAnimationListener, which does the actual work when the animation starts.
 */
package com.belvilix.photorecovery.restoreimage;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final FolderActivity folderActivity;

    FolderItemClickListener(FolderActivity folderActivity) {
        this.folderActivity = folderActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Expects a row built by FolderAdapter, whose tag is its FolderHolder.
        FolderHolder viewHolder = (FolderHolder) view.getTag();
        Animation animation = AnimationUtils.loadAnimation(folderActivity, R.anim.item_select);
        animation.setAnimationListener(new ItemAnimationListener(this, viewHolder, position));
        viewHolder.frameLayout.startAnimation(animation);
    }
}
