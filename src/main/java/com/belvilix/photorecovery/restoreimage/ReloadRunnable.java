/*
 * Calls reloadAd on the activity each time it runs, so it can be posted for later.
 */
package com.belvilix.photorecovery.restoreimage;

class ReloadRunnable implements Runnable {
    final BillingAdActivity activity;
    
    ReloadRunnable(BillingAdActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        activity.reloadAd();
    }
}
