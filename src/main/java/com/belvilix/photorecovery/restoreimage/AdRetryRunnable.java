/*
 * Runs one step of the ad check loop. While the activity's ad is not ready, it reposts
 * adCheckRunnable a second later. Otherwise it shows the primary ad or the secondary ad, following
 * whichever flag is set first, and when neither flag is set it loads the next ad.
 */
package com.belvilix.photorecovery.restoreimage;

class AdRetryRunnable implements Runnable {
    final BillingAdActivity activity;
    
    AdRetryRunnable(BillingAdActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        if (!activity.adReady) {
            activity.uiHandler.postDelayed(activity.adCheckRunnable, 1000);
        }else if (activity.showPrimary) {
            activity.showPrimaryAd();
        }else if (activity.showSecondary) {
            activity.showSecondaryAd();
        }else {
            activity.loadNextAd();
        }
    }
}
