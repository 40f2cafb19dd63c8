/*
 * When posted to the handler, opens the activity's low-quality settings panel.
 */
package com.belvilix.photorecovery.restoreimage;

class ShowLowRunnable implements Runnable
{
	final RestoreBaseActivity activity;

	ShowLowRunnable(RestoreBaseActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		activity.onClickLow(null);
	}
}
