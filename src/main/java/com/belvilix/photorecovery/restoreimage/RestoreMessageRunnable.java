/*
 * Shows the restore message panel with animation. It makes the panel visible, starts hideAnim on
 * the animation container, and starts showAnim on the panel.
 */
package com.belvilix.photorecovery.restoreimage;

import android.view.View;

class RestoreMessageRunnable implements Runnable {
    final RestoredActivity activity;
    
    RestoreMessageRunnable(RestoredActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        // Visibility is set before the animation starts, because a GONE view would not be seen
        // animating in.
        activity.findViewById(R.id.lnr_restoreMsg).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.rlt_restoreMsgAnim).startAnimation(activity.hideAnim);
        activity.findViewById(R.id.lnr_restoreMsg).startAnimation(activity.showAnim);
    }

}
