/*
 * Posted on the activity's handler. It cancels any other pending copy of itself and plays the
 * start screen's hide animation with a listener that switches the panels.
 */
package com.belvilix.photorecovery.restoreimage;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class HideStartRunnable implements Runnable
{
	final RestoreBaseActivity activity;

	HideStartRunnable(RestoreBaseActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		activity.uiHandler.removeCallbacks(activity.hideStartRunnable);
		Animation hideAnim = AnimationUtils.loadAnimation(activity, R.anim.start_hide);
		hideAnim.setAnimationListener(new HideStartAnimListener(this));

		activity.findViewById(R.id.rlt_start).startAnimation(hideAnim);
	}
}
