/*
 * Assigns each loaded primary ad a folderItems slot and then refreshes the folder adapter. A
 * failed load moves to the next ad source.
 */
package com.belvilix.photorecovery.restoreimage;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.Views.PFXAdView;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAd;

/**
 * Assigns a loaded primary ad a list slot. Slot values are -1 for unset, -2 for no room, and
 * otherwise a folderItems index.
 */
class PfxAdLoadListener implements PFXAdView.PFXAdViewListener {
    final BillingAdActivity activity;
    
    PfxAdLoadListener(BillingAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailedToLoad(String message) {
        activity.loadNextAd();
    }

    @Override
    public void onLoad(PFXAd ad) {
        // Only -1 leads to assignment, so a repeat load keeps the current slot, including -2. The
        // order is its own pending slot, adgPending, thirdPending, holderPending, then appending,
        // then -2.
        if (activity.pfxSlot == -1) {
            if (activity.pfxPending >= 0) {
                activity.pfxSlot = activity.pfxPending;
                activity.pfxPending = -1;
            } else if (activity.adgPending >= 0) {
                activity.pfxSlot = activity.adgPending;
                activity.adgPending = -1;
            } else if (activity.thirdPending >= 0) {
                activity.pfxSlot = activity.thirdPending;
                activity.thirdPending = -1;
            } else if (activity.holderPending >= 0) {
                activity.pfxSlot = activity.holderPending;
                // The holder's placeholder item is replaced with a fresh PreviewItem for the ad.
                RestoreBaseActivity.folderItems.get(activity.holderPending).clear();
                RestoreBaseActivity.folderItems.set(activity.pfxSlot, new PreviewItem());
                activity.holderPending = -1;
            } else if (RestoreBaseActivity.folderItems.size() >= 2){
                activity.pfxSlot = RestoreBaseActivity.folderItems.size();
                RestoreBaseActivity.folderItems.add(new PreviewItem());
            } else {
                activity.pfxSlot = -2;
            }
        }

        RestoreBaseActivity.folderAdapter.notifyDataSetChanged();
    }
}
