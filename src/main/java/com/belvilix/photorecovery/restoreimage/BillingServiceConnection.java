/*
 * Connects the billing service and applies what the user has bought. When the service connects,
 * the binder is wrapped into owner.billingService and checkPurchases runs at once. The check reads
 * owned in-app items and sets static RestoreBaseActivity flags for each donation SKU. If no
 * donation is known, it starts the ad check loop. It hides the donation panel once all three SKUs
 * are owned, and it stores whether this query found any of them.
 */
package com.belvilix.photorecovery.restoreimage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

class BillingServiceConnection implements ServiceConnection {
    final BillingAdActivity owner;
    BillingServiceConnection(BillingAdActivity owner) { this.owner = owner; }

    /**
     * Uses billing API version 3 with a null continuation token, so only the first page of owned
     * items is read.
     */
    public void checkPurchases() {
        try {
            Bundle ownedItems = owner.billingService.getPurchases(3, owner.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            // Only response code 0 is handled. Any other code skips the flags, the ad loop and the
            // preference write.
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                
                boolean purchased = false;
                
                // If the item list is missing, the loop throws a NullPointerException, which is
                // caught and printed below.
                for (String sku : ownedSkus) {
                    if(sku.equals("donation_1")) {
                        RestoreBaseActivity.scanCancelled = true;
                        RestoreBaseActivity.reviewDisabled = true;
                        purchased = true;
                    }else if (sku.equals("donation_2")) {
                        RestoreBaseActivity.scanPaused = true;
                        RestoreBaseActivity.reviewDisabled = true;
                        purchased = true;
                    }else if (sku.equals("donation_3")) {
                        RestoreBaseActivity.scanDone = true;
                        RestoreBaseActivity.reviewDisabled = true;
                        purchased = true;
                    }
                }
                
                // reviewDisabled is static and is only ever set to true here. So once any donation
                // is seen, the ad loop is not started again.
                if (!RestoreBaseActivity.reviewDisabled) {
                    scheduleCheck();
                }
                
                // All three flags must be true. Because they are static, they can have been set by
                // earlier checks.
                if (RestoreBaseActivity.scanCancelled && RestoreBaseActivity.scanPaused && RestoreBaseActivity.scanDone) {
                    owner.findViewById(R.id.lnr_donation).setVisibility(View.GONE);
                }
                
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner).edit();
                // purchased reflects only this query's results, and it overwrites any earlier
                // stored value.
                editor.putBoolean("BUY_DONATION", purchased);
                // commit writes synchronously on the calling thread.
                editor.commit();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void scheduleCheck() {
        BillingAdActivity activity = owner;
        // Starts the ad check loop after 100 ms, at the first ad source.
        activity.showPrimary = true;
        // adCheckRunnable is then run by the handler, and it keeps rescheduling itself until an ad
        // is ready.
        owner.uiHandler.postDelayed(owner.adCheckRunnable, 100);
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stores the service before the check, because checkPurchases reads owner.billingService.
        owner.billingService = IInAppBillingService.Stub.asInterface(service);
        checkPurchases();
    }

    /**
     * After this, a checkPurchases call would hit a null service, and the exception would be
     * caught and printed.
     */
    public void onServiceDisconnected(ComponentName name) { owner.billingService = null; }
}
