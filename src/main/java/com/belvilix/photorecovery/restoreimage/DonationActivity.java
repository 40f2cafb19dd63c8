/*
 * Runs three in-app donation purchases through a bound billing service and switches each donation
 * row from its enabled layout to its disabled one once that item is bought. onCreate binds to the
 * billing service through the connection made in the constructor. Each onClickDonate method asks
 * billingService for a buy intent and launches it with its own request code. onActivityResult
 * sends the returned purchase data to handlePurchaseData. Purchase state lives in static flags on
 * FolderActivity, which onCreate reads to grey out rows bought earlier, and in the BUY_DONATION
 * preference.
 */
package com.belvilix.photorecovery.restoreimage;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class DonationActivity extends Activity implements ActionHost {

	ServiceConnection connection;
    com.android.vending.billing.IInAppBillingService billingService;

	public DonationActivity() {
		super();
		// The connection is built once here because onDestroy must pass unbindService the same
		// instance that onCreate passed to bindService.
		connection = new DonationConnection(this);
	}

	/**
	 * Returns true only when the INAPP_PURCHASE_DATA extra parses as JSON with a productId field.
	 * On success it shows a toast and sets showThanks only if reviewDisabled was still false, then
	 * sets reviewDisabled. So after a first purchase, a second one in the same process leaves
	 * showThanks as it was.
	 */
	public boolean handlePurchaseData(Intent data) {
		boolean result;
		try {
			String sData = data.getStringExtra("INAPP_PURCHASE_DATA");
			JSONObject jsonData = new JSONObject(sData);
			String sku = jsonData.getString("productId");
			result = true;
			Toast.makeText(this, getString(R.string.donation_buy_msg), Toast.LENGTH_LONG).show();
			if (!FolderActivity.reviewDisabled) {
				FolderActivity.showThanks = true;
			}
		} catch (JSONException e) {
			result = false;
			e.printStackTrace();
		}

		// commit writes the flag synchronously, so it is on disk before the result is returned.
		if (result) {
			FolderActivity.reviewDisabled = true;
			SharedPreferences.Editor pref;
			pref = PreferenceManager.getDefaultSharedPreferences(this).edit();
			pref.putBoolean("BUY_DONATION", true);
			pref.commit();
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed purchase is ignored. Request codes 1001 to 1003 match the ones
		// sent by onClickDonate1 to onClickDonate3 and choose which row to switch.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				if (handlePurchaseData(data)) {
					// The static flag records the purchase so that onCreate shows this row as
					// disabled when the screen is opened again.
					FolderActivity.scanCancelled = true;
					findViewById(R.id.lnr_donateEnable1).setVisibility(View.GONE);
					findViewById(R.id.lnr_donateDisable1).setVisibility(View.VISIBLE);
				}
			} else if (requestCode == 1002) {
				if (handlePurchaseData(data)) {
					FolderActivity.scanPaused = true;
					findViewById(R.id.lnr_donateEnable2).setVisibility(View.GONE);
					findViewById(R.id.lnr_donateDisable2).setVisibility(View.VISIBLE);
				}
			} else if (requestCode == 1003) {
				if (handlePurchaseData(data)) {
					FolderActivity.scanDone = true;
					findViewById(R.id.lnr_donateEnable3).setVisibility(View.GONE);
					findViewById(R.id.lnr_donateDisable3).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void onClickDonate1(View v) {
		try {
			// Asks for a buy intent for SKU donation_1 of type inapp under billing API version 3,
			// with the last argument as the developer payload. A null billingService or a missing
			// BUY_INTENT raises an exception that is caught and only logged, so the tap then does
			// nothing.
			Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "donation_1", "inapp", "ThankYouVeryMuchByExampleDev");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Request code 1001 routes the result to the first branch of onActivityResult. The
			// zeros add no fill-in or extra intent flags.
			startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickDonate2(View v) {
		try {
			Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "donation_2", "inapp", "ThankYouVeryMuchByExampleDev");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Request code 1002 selects the second branch of onActivityResult.
			startIntentSenderForResult(pendingIntent.getIntentSender(), 1002, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickDonate3(View v) {
		try {
			Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "donation_3", "inapp", "ThankYouVeryMuchByExampleDev");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Request code 1003 selects the third branch of onActivityResult.
			startIntentSenderForResult(pendingIntent.getIntentSender(), 1003, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donation);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
	    // The intent is pinned to one package so only that app's service answers the bind.
	    // BIND_AUTO_CREATE starts the service if it is not running.
	    bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

		// setContentView gives a fresh layout, so rows already bought in this process are switched
		// again from the static flags.
		if (FolderActivity.scanCancelled) {
			findViewById(R.id.lnr_donateEnable1).setVisibility(View.GONE);
			findViewById(R.id.lnr_donateDisable1).setVisibility(View.VISIBLE);
		}

		if (FolderActivity.scanPaused) {
			findViewById(R.id.lnr_donateEnable2).setVisibility(View.GONE);
			findViewById(R.id.lnr_donateDisable2).setVisibility(View.VISIBLE);
		}

		if (FolderActivity.scanDone) {
			findViewById(R.id.lnr_donateEnable3).setVisibility(View.GONE);
			findViewById(R.id.lnr_donateDisable3).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinding is skipped while billingService is still null.
		if (billingService != null) {
			unbindService(connection);
		}
	}

}
