/*
 * Handles the start screen's hide animation. When the animation starts, it shows the animation
 * panel and, 250 ms later, the usage or low-quality panel; when it ends, it hides both the start
 * and animation panels.
 */
package com.belvilix.photorecovery.restoreimage;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class HideStartAnimListener implements AnimationListener
{
	final HideStartRunnable parent;

	HideStartAnimListener(HideStartRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		parent.activity.findViewById(R.id.lnr_anim).setVisibility(View.GONE);
		parent.activity.findViewById(R.id.rlt_start).setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) { }

	@Override
	public void onAnimationStart(Animation arg0) {
		parent.activity.findViewById(R.id.lnr_anim).setVisibility(View.VISIBLE);

		// useOnFinish takes precedence, and showLowPending is cleared only when its panel is
		// actually queued.
		if (parent.activity.useOnFinish) {
			parent.activity.uiHandler.postDelayed(parent.activity.showUseRunnable, 250);

		} else if (parent.activity.showLowPending) {
			parent.activity.showLowPending = false;
			parent.activity.uiHandler.postDelayed(parent.activity.showLowRunnable, 250);
		}
	}
}
