/*
 * Calls showAd on the activity each time it runs, so it can be posted to a Handler.
 */
package com.belvilix.photorecovery.restoreimage;

class RefreshRunnable implements Runnable {
    final BillingAdActivity activity;
    
    RefreshRunnable(BillingAdActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        activity.showAd();
    }
}
