/*
 * Drives the main folder screen. It sizes grid rows from the screen width, plays the opening
 * animations, works out the storage paths and date cutoffs, and starts a background
 * RecoveryScanTask once both storage permissions are held. State is shared through fields of the
 * BillingAdActivity base (handler, runnables, animations, ad views, pending flags) and through
 * static flags such as showThanks that DonationActivity sets. onResume replays work queued while
 * the screen was away: a pending folder scan, a refresh after a donation, restarting ad views, and
 * a deferred open or close animation. Exiting or destroying the screen unbinds billing and kills
 * the process.
 */
package com.belvilix.photorecovery.restoreimage;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class FolderActivity extends BillingAdActivity {
	

    @Override
    protected void startScan() {
    	// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor, so
    	// the thread pool lets the scan run beside other tasks. Older versions run tasks in
    	// parallel with plain execute().
    	RecoveryScanTask task = new RecoveryScanTask(this);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	} else {
    		task.execute();
    	}
    }

    @Override
    public void onClickExit(View view) {
    	// exitRequested is set just before it is tested, so the process is always killed here,
    	// after billing is unbound.
    	finish();
    	if (billingService != null) {
    		unbindService(billingConnection);
    	}
		exitRequested = true;
		if (exitRequested) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_folder);
        float dispDensity = getResources().getDisplayMetrics().density;
		
		int width = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// Each row is a quarter of the width after a 2dp gap is removed. For example, width 1080
		// at density 3.0 gives a gap of (int)6.5 = 6, and (1080 - 6) / 4 = 268.
		rowHeight = (width - (int)(2.0f * dispDensity + 0.5f)) / 4;
        
        initViews();
        
        // Start screen
        findViewById(R.id.rlt_start).setVisibility(View.VISIBLE);
        
        // Header
		pfxIconWidth = rowHeight - (int)((12.0f * 2.0f) * dispDensity - 0.5f);
		
		// Preset folders
		findViewById(R.id.rlt_frameCate).setVisibility(View.INVISIBLE);
		// The category frame is given the same height as one grid row.
		findViewById(R.id.rlt_frameCate).getLayoutParams().height = (width - (int) (dispDensity * 2.0f + 0.5f)) / 4;
		findViewById(R.id.img_PFXIcon1).getLayoutParams().width = pfxIconWidth;
		findViewById(R.id.img_PFXIcon2).getLayoutParams().width = pfxIconWidth;

		((TextView) findViewById(R.id.txt_use)).setText(Html.fromHtml(this.getString(R.string.use)));
		((TextView) findViewById(R.id.txt_use)).setMovementMethod(LinkMovementMethod.getInstance());
        
        Calendar cal = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        min.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) - 1, cal.get(Calendar.DATE), 0, 0, 0);
        // timestamps hold cutoffs one, three, six and twelve months back, at midnight on today's
        // day of month. Calendar is lenient, so a negative month rolls into the prior year: month
        // index 1 minus 3 is -2, which becomes index 10 of the year before. Milliseconds are not
        // cleared, so each cutoff keeps the current millisecond.
        timestamps[0] = min.getTimeInMillis();
        min.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) - 3, cal.get(Calendar.DATE), 0, 0, 0);
        timestamps[1] = min.getTimeInMillis();        	
        min.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) - 6, cal.get(Calendar.DATE), 0, 0, 0);
        timestamps[2] = min.getTimeInMillis();        	
        min.set(cal.get(Calendar.YEAR) - 1, cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        timestamps[3] = min.getTimeInMillis();
        
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_back);
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_open);
        onAnim = AnimationUtils.loadAnimation(this, R.anim.open_on);
        underAnim = AnimationUtils.loadAnimation(this, R.anim.open_under);
        onHideAnim = AnimationUtils.loadAnimation(this, R.anim.close_on);
        underHideAnim = AnimationUtils.loadAnimation(this, R.anim.close_under);
        
        onAnim.setAnimationListener(new OnFolderAnimListener(this));
        onHideAnim.setAnimationListener(new UnderFolderAnimListener(this));

        findViewById(R.id.rlt_on).startAnimation(onAnim);
        findViewById(R.id.rlt_under).startAnimation(underAnim);
        
        // The start screen made visible above stays up for one second before hideStartRunnable
        // runs.
        uiHandler.postDelayed(hideStartRunnable, 1000L);

        // Folders

        GridView gridview = (GridView)findViewById(R.id.gridView1);
        gridview.setNumColumns(2);
        folderAdapter = new FolderAdapter(this);
        gridview.setAdapter(folderAdapter);
        gridview.setOnItemClickListener(new FolderItemClickListener(this));

        devicePath = Environment.getExternalStorageDirectory().getPath();
        rootPathLength = devicePath.length();

        scanPaths = getStoragePaths(this);
        // The fallback is used only when getStoragePaths returns null. An empty result is kept as
        // it is.
        if (scanPaths == null) {
        	scanPaths = getVoldStoragePaths();
        }

		System.gc();
        
		boolean readGranted;
		boolean writeGranted;
		
		readGranted = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		writeGranted = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		
	    // With both permissions granted, the scan starts at once and permissionCheckRunnable runs
	    // three seconds later. Otherwise only the missing permissions are requested and no scan
	    // starts here.
	    if (readGranted && writeGranted){
	    	uiHandler.postDelayed(permissionCheckRunnable, 3000L);
	        startScan();
	    } else {
	    	ArrayList<String> permissionArray = new ArrayList<String>();
	    	if (!readGranted) {
	    		permissionArray.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
	    	}
	    	if (!writeGranted) {
	    		permissionArray.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    	}
	        android.support.v4.app.ActivityCompat.requestPermissions(this, permissionArray.toArray(new String[0]), REQUEST_PERMISSION_CODE);
	    }
    }

    @Override
    public void onDestroy() {
    	// An exception from super.onDestroy or unbindService is only logged, and the steps after
    	// it, including the kill, are skipped.
    	try {
    		super.onDestroy();
    		if (billingService != null) {
    			unbindService(billingConnection);
    		}
    		exitRequested = true;
    		if (exitRequested) {
    			android.os.Process.killProcess(android.os.Process.myPid());
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		// Ad views are paused only after the first onResume that did not show thanks has set
		// animationsStarted.
		if (animationsStarted) {
			if (adgView != null) {
				Log.e("アドジェネ1", "pause");
				adgView.pause();
			}
			if (adgFallbackView != null) {
				adgFallbackView.pause();
				Log.e("アドジェネ2", "pause");
			}
		}
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	resumed = true;
    	// canExit is cleared first so this block runs once per set. It redraws the grid and resets
    	// the EXCEPTION preference with a synchronous commit.
    	if (canExit) {
    		canExit = false;
        	folderAdapter.notifyDataSetChanged();
			SharedPreferences.Editor pref;
			pref = PreferenceManager.getDefaultSharedPreferences(this).edit();
			pref.putBoolean("EXCEPTION", false);
			pref.commit();
    	}
    	// -1 means nothing is pending, so folder index 0 also counts as a queued scan.
    	if (pendingFolder >= 0) {
    		startScanTask(pendingFolder);
    		pendingFolder = -1;
    	}
    	// After a donation, this resume refreshes the folders and skips the ad and animation work
    	// below, leaving animationsStarted unchanged.
    	if (showThanks) {
    		showThanks = false;
    		refreshFolders();
    	} else {
    		if (animationsStarted) {
    			if (adgView != null) {
    				// An ad view is restarted only if its loop count or pending count is positive.
    				if ((adgLoopCount > 0 || adgPendingCount > 0)) {
        				Log.e("アドジェネ1", "start");
    					adgView.start();
    				}
    			}
    			if (adgFallbackView != null) {
    				if ((adgFallbackLoopCount > 0 || adgFallbackPendingCount > 0)) {
        				Log.e("アドジェネ1", "start");
    					adgFallbackView.start();
    				}
    			}
    		}
    		animationsStarted = true;
    		// pendingOpen takes priority. When both flags are set, only the open animation plays
    		// and pendingClose stays set for a later resume.
    		if (pendingOpen) {
    			pendingOpen = false;
    			playOpenAnimation();
    		} else if (pendingClose) {
    			pendingClose = false;
    			playCloseAnimation();
    		}
    	}
    }
}
