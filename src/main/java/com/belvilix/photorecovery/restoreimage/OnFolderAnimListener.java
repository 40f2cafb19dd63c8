/*
 * Drives a swap between two layers during an animation. At the start lnr_anim and rlt_under become
 * visible; at the end lnr_anim and rlt_on are hidden, which leaves rlt_under as the visible layer.
 */
package com.belvilix.photorecovery.restoreimage;

import android.view.View;
import android.view.animation.Animation;

class OnFolderAnimListener implements Animation.AnimationListener {
    final FolderActivity folderActivity;

    OnFolderAnimListener(FolderActivity folderActivity) {
        this.folderActivity = folderActivity;
    }

    public void onAnimationEnd(Animation animation) {
        folderActivity.findViewById(R.id.lnr_anim).setVisibility(View.GONE);
        folderActivity.findViewById(R.id.rlt_on).setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {
        folderActivity.findViewById(R.id.lnr_anim).setVisibility(View.VISIBLE);
        folderActivity.findViewById(R.id.rlt_under).setVisibility(View.VISIBLE);
    }
}
