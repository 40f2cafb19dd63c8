/*
 * Handles the fallback primary-source ad. On load, it takes a folderItems slot if pfxFallbackSlot
 * is unset, reusing a pending fallback slot in this order: its own, ADG, third, then holder.
 * Failing those, it appends a new PreviewItem. It then refreshes the adapter. A failed load calls
 * loadNextFallbackAd.
 */
package com.belvilix.photorecovery.restoreimage;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.Views.PFXAdView;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAd;

class PfxFallbackAdListener implements PFXAdView.PFXAdViewListener {
    final BillingAdActivity activity;
    
    PfxFallbackAdListener(BillingAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailedToLoad(String message) {
        activity.loadNextFallbackAd();
    }

    @Override
    public void onLoad(PFXAd ad) {
        // Only -1 triggers assignment. An index already held is kept.
        if (activity.pfxFallbackSlot == -1) {
            if (activity.pfxFallbackPending >= 0) {
                activity.pfxFallbackSlot = activity.pfxFallbackPending;
                activity.pfxFallbackPending = -1;
            } else if (activity.adgFallbackPending >= 0) {
                activity.pfxFallbackSlot = activity.adgFallbackPending;
                activity.adgFallbackPending = -1;
            } else if (activity.thirdFallbackPending >= 0) {
                activity.pfxFallbackSlot = activity.thirdFallbackPending;
                activity.thirdFallbackPending = -1;
            } else if (activity.holderFallbackPending >= 0) {
                activity.pfxFallbackSlot = activity.holderFallbackPending;
                // The holder's item is cleared and replaced by a fresh PreviewItem at the same
                // index.
                RestoreBaseActivity.folderItems.get(activity.holderFallbackPending).clear();
                RestoreBaseActivity.folderItems.set(activity.pfxFallbackSlot, new PreviewItem());
                activity.holderFallbackPending = -1;
            } else {
                // There is no size check or -2 case here, so with no pending slot it always
                // appends. An empty list gives slot 0.
                activity.pfxFallbackSlot = RestoreBaseActivity.folderItems.size();
                RestoreBaseActivity.folderItems.add(new PreviewItem());
            }
        }

        RestoreBaseActivity.folderAdapter.notifyDataSetChanged();
    }
}
