/*
 * Reacts to the category selection animation. As it starts, it greys the frame and launches
 * ImgActivity with quality and quantity extras taken from the activity's options.
 */
package com.belvilix.photorecovery.restoreimage;

import android.content.Intent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class StartImgAnimListener implements AnimationListener
{
	final RestoreBaseActivity activity;

	StartImgAnimListener(RestoreBaseActivity act) {
		activity = act;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		activity.findViewById(R.id.rlt_frameCate).setBackgroundColor(0xFFA0A0A0);

		Intent recoverIntent = new Intent(activity, ImgActivity.class);
		// Low quality sends 70, otherwise 100.
		recoverIntent.putExtra("quality", activity.lowQualityEnabled ? 70 : 100);
		// With qty50Enabled the quantity is OPTION_QTY (20), otherwise 100.
		recoverIntent.putExtra("qty", activity.qty50Enabled ? RestoreBaseActivity.OPTION_QTY : 100);
		activity.startActivity(recoverIntent);
	}
}
