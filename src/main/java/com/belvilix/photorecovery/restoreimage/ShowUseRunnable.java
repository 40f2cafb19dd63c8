/*
 * When posted to the handler, opens the activity's usage panel.
 */
package com.belvilix.photorecovery.restoreimage;

class ShowUseRunnable implements Runnable
{
	final RestoreBaseActivity activity;

	ShowUseRunnable(RestoreBaseActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		activity.onClickUse(null);
	}
}
