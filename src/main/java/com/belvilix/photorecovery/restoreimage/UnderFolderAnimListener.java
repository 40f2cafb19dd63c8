/*
 * Mirrors OnFolderAnimListener. At the start lnr_anim and rlt_on become visible; at the end
 * lnr_anim and rlt_under are hidden, so rlt_on is left showing once the animation finishes.
 */
package com.belvilix.photorecovery.restoreimage;

import android.view.View;
import android.view.animation.Animation;

class UnderFolderAnimListener implements Animation.AnimationListener {
    final FolderActivity folderActivity;

    UnderFolderAnimListener(FolderActivity folderActivity) {
        this.folderActivity = folderActivity;
    }

    public void onAnimationEnd(Animation animation) {
        folderActivity.findViewById(R.id.lnr_anim).setVisibility(View.GONE);
        folderActivity.findViewById(R.id.rlt_under).setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {
        folderActivity.findViewById(R.id.lnr_anim).setVisibility(View.VISIBLE);
        folderActivity.findViewById(R.id.rlt_on).setVisibility(View.VISIBLE);
    }
}
