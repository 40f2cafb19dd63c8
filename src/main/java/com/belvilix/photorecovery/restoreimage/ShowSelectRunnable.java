/*
 * When run, plays the hide animations on the stacked selection views, the same step the back key
 * takes.
 */
package com.belvilix.photorecovery.restoreimage;

class ShowSelectRunnable implements Runnable
{
	final RestoreBaseActivity activity;

	ShowSelectRunnable(RestoreBaseActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		activity.findViewById(R.id.rlt_on).startAnimation(activity.onHideAnim);
		activity.findViewById(R.id.rlt_under).startAnimation(activity.underHideAnim);
	}
}
