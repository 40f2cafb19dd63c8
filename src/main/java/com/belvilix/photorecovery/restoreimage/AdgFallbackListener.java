/*
 * Handles load results from the fallback ADGListener. When an ad arrives, it gives the ad a
 * folderItems slot if it has none. It first takes a slot held by another fallback source, in this
 * order: the pfx slot, pfx pending, third, then holder. Failing that, it appends a new
 * PreviewItem, and finally it records no room. It then refreshes folderAdapter. A failed load, or
 * any exception, moves on to loadSecondaryFallbackAd.
 */
package com.belvilix.photorecovery.restoreimage;

import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

class AdgFallbackListener extends ADGListener {
    final BillingAdActivity activity;

    AdgFallbackListener(BillingAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveAd(Object param) {}

    @Override
    public void onReceiveAd() {
        try {
            // -1 means no slot yet. A slot that is already set, including -2, is kept, so a repeat
            // receive only refreshes the adapter.
            if (activity.adgFallbackPending == -1) {
                if (activity.pfxFallbackSlot >= 0) {
                    activity.adgFallbackPending = activity.pfxFallbackSlot;
                    activity.pfxFallbackSlot = -1;
                } else if (activity.pfxFallbackPending >= 0) {
                    activity.adgFallbackPending = activity.pfxFallbackPending;
                    activity.pfxFallbackPending = -1;
                } else if (activity.thirdFallbackPending >= 0) {
                    activity.adgFallbackPending = activity.thirdFallbackPending;
                    activity.thirdFallbackPending = -1;
                } else if (activity.holderFallbackPending >= 0) {
                    activity.adgFallbackPending = activity.holderFallbackPending;
                    // The holder's item is cleared and then replaced at the same index with a
                    // fresh PreviewItem, which the ad now owns.
                    RestoreBaseActivity.folderItems.get(activity.holderFallbackPending).clear();
                    RestoreBaseActivity.folderItems.set(activity.adgFallbackPending, new PreviewItem());
                    activity.holderFallbackPending = -1;
                } else if (RestoreBaseActivity.folderItems.size() >= 2){
                    activity.adgFallbackPending = RestoreBaseActivity.folderItems.size();
                    RestoreBaseActivity.folderItems.add(new PreviewItem());
                } else {
                    // -2 records that there was no room for the ad, so later receives skip the
                    // assignment.
                    activity.adgFallbackPending = -2;
                }
            }

            RestoreBaseActivity.folderAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            // An exception, such as a stale index, is handled like a failed load.
            activity.loadSecondaryFallbackAd();
        }
    }

    @Override
    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errCode) {
        activity.loadSecondaryFallbackAd();
    }

    @Override
    public void onOpenUrl() {}
}
