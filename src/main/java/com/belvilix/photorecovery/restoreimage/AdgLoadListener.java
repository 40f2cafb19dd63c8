/*
 * Handles load results from the primary ADGListener. On receive, it claims a folderItems slot for
 * the ad if adgPending is unset. It takes another source's slot in this order: pfxSlot,
 * pfxPending, thirdPending, holderPending. Failing that, it appends a PreviewItem, or it stores
 * -2. It then refreshes folderAdapter. A failed load, or any exception, falls through to
 * showSecondaryAd.
 */
package com.belvilix.photorecovery.restoreimage;

import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

class AdgLoadListener extends ADGListener {
    final BillingAdActivity activity;

    AdgLoadListener(BillingAdActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onReceiveAd(Object param) {}

    @Override
    public void onReceiveAd() {
        try {
            // Only -1 triggers an assignment. An index or -2 already stored is left unchanged.
            if (activity.adgPending == -1) {
                if (activity.pfxSlot >= 0) {
                    activity.adgPending = activity.pfxSlot;
                    activity.pfxSlot = -1;
                } else if (activity.pfxPending >= 0) {
                    activity.adgPending = activity.pfxPending;
                    activity.pfxPending = -1;
                } else if (activity.thirdPending >= 0) {
                    activity.adgPending = activity.thirdPending;
                    activity.thirdPending = -1;
                } else if (activity.holderPending >= 0) {
                    activity.adgPending = activity.holderPending;
                    // The holder's placeholder is cleared and swapped for a new PreviewItem at the
                    // same index.
                    RestoreBaseActivity.folderItems.get(activity.holderPending).clear();
                    RestoreBaseActivity.folderItems.set(activity.adgPending, new PreviewItem());
                    activity.holderPending = -1;
                } else if (RestoreBaseActivity.folderItems.size() > 0){
                    activity.adgPending = RestoreBaseActivity.folderItems.size();
                    RestoreBaseActivity.folderItems.add(new PreviewItem());
                } else {
                    activity.adgPending = -2;
                }
            }

            RestoreBaseActivity.folderAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure while assigning or notifying is handled like a failed receive.
            e.printStackTrace();
            activity.showSecondaryAd();
        }
    }

    @Override
    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errCode) {
        activity.showSecondaryAd();
    }

    @Override
    public void onOpenUrl() {}
}
