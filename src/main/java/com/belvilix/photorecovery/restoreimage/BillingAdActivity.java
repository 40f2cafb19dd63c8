package com.belvilix.photorecovery.restoreimage;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.socdm.d.adgeneration.ADG;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.Views.PFXAdView;

/**
 * The folder screen's billing and ad side, between RestoreBaseActivity and FolderActivity.
 */
public abstract class BillingAdActivity extends RestoreBaseActivity {

	/**
	 * Held for the billing connection; nothing in this class reads it.
	 */
	IInAppBillingService billingService;
	ServiceConnection billingConnection;

	// Set by DonationActivity on a first donation; onResume then redraws the grid
	static boolean showThanks = false;
	// Position of a folder whose files the image screen changed, -1 for none
	static int pendingFolder = -1;

	protected int rootPathLength;
	protected int pfxIconWidth;
	protected boolean pendingOpen, pendingClose;

	// Ads
	boolean adReady, showPrimary, showSecondary;
	/**
	 * Posted by reloadAd and removed by refreshFolders; the tests find it still posted while no
	 * scan has ended.
	 */
	final Runnable adCheckRunnable = new AdRetryRunnable(this);
	// Slots: -1 unset, -2 no room, otherwise a folderItems index
	int pfxSlot = -1, pfxPending = -1, adgPending = -1, thirdPending = -1, holderPending = -1;
	/**
	 * The same encoding as the slots above, for the second chain of sources.
	 */
	int pfxFallbackSlot = -1, pfxFallbackPending = -1, adgFallbackPending = -1, thirdFallbackPending = -1, holderFallbackPending = -1;
	PFXAdView pfxView, pfxFallbackView;
	ADG adgView, adgFallbackView;
	int adgLoopCount, adgPendingCount, adgFallbackLoopCount, adgFallbackPendingCount;
	boolean animationsStarted, resumed;
	int firstAdPosition;
	boolean firstAdClicked, secondAdClicked, noFolderOpened = true;

	/**
	 * Leaves the screen when read access to storage is still not granted.
	 */
	protected final Runnable permissionCheckRunnable = new Runnable() {
		public void run() {
			if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				onClickExit(null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billingConnection = new BillingServiceConnection(this);
		// setPackage makes the intent explicit; since Android 5.0 bindService throws on an
		// implicit one.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
	}

	// Reads back the settings saved by the panels and the purchase check
	protected void initViews() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		qty50Enabled = pref.getBoolean("QTY", false);
		lowQualityEnabled = pref.getBoolean("LOW", false);
		// Still set when an image screen did not close: offer the low-quality settings
		showLowPending = pref.getBoolean("EXCEPTION", false);
		reviewDisabled = pref.getBoolean("BUY_DONATION", false);
	}

	// Called off the UI thread as the scan adds rows; the rows reach the grid with its progress updates
	public void updateFolderItems() {
	}

	// End of a scan with no donation: the rows are there for ads to join
	public void refreshFolderList() {
		// Set before the redraw so the rows drawn now already count as ready for ads.
		adReady = true;
		folderAdapter.notifyDataSetChanged();
	}

	// The grid for a donor, without ad rows
	protected void refreshFolders() {
		// Taken off first so a pending ad check cannot put ad rows back after they are removed.
		uiHandler.removeCallbacks(adCheckRunnable);
		// Backwards, so a removal never shifts a row still to be visited.
		for (int i = folderItems.size() - 1; i >= 0; i--) {
			// An ad row is category 0 with no path; the tests count ad rows by the same rule.
			if (folderItems.get(i).category == 0 && folderItems.get(i).path == null) {
				folderItems.remove(i);
			}
		}
		// The indexes would point at rows that are now gone or are folders, so all return to
		// unset.
		pfxSlot = pfxPending = adgPending = thirdPending = holderPending = -1;
		pfxFallbackSlot = pfxFallbackPending = adgFallbackPending = thirdFallbackPending = holderFallbackPending = -1;
		folderAdapter.notifyDataSetChanged();
	}

	protected void playOpenAnimation() {
		onClickSelectThis(null);
	}

	protected void playCloseAnimation() {
		showSelectRunnable.run();
	}

	// The ad sources in order; each failure listener loads the next
	void showPrimaryAd() {
		pfxView = new PFXAdView(this);
		pfxView.setAdViewListener(new PfxAdLoadListener(this));
		pfxView.load();
	}

	void loadNextAd() {
		adgView = new ADG(this);
		adgView.setAdListener(new AdgLoadListener(this));
		adgView.start();
	}

	void showSecondaryAd() {
		pfxFallbackView = new PFXAdView(this);
		pfxFallbackView.setAdViewListener(new PfxFallbackAdListener(this));
		pfxFallbackView.load();
	}

	void loadNextFallbackAd() {
		adgFallbackView = new ADG(this);
		adgFallbackView.setAdListener(new AdgFallbackListener(this));
		adgFallbackView.start();
	}

	void loadSecondaryFallbackAd() {
		// The last source: the chain ends here
	}

	void showAd() {
		folderAdapter.notifyDataSetChanged();
	}

	void reloadAd() {
		uiHandler.post(adCheckRunnable);
	}

	// True when row idx holds a loaded ad, which is then shown in the row's ad frame
	boolean bindAdView(FolderHolder holder, int idx, View v, PreviewItem item) {
		// Checked in this order: if two fields hold the same index, the first one wins the row.
		View ad = idx == pfxSlot ? pfxView : idx == adgPending ? adgView
				: idx == pfxFallbackSlot ? pfxFallbackView : idx == adgFallbackPending ? adgFallbackView : null;
		if (ad == null) {
			return false;
		}
		// A view can have only one parent and addView throws if it already has one; a recycled row
		// may still hold it.
		if (ad.getParent() != null) {
			((ViewGroup) ad.getParent()).removeView(ad);
		}
		// A recycled row may still hold a different ad.
		holder.adFrame.removeAllViews();
		holder.adFrame.addView(ad);
		holder.adFrame.setVisibility(View.VISIBLE);
		return true;
	}
}
