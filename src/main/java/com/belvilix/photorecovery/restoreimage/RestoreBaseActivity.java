/*
 * Base activity for the recovery screens that holds the scan state, the size and date filters and
 * the quality options, and opens and closes every overlay panel. Subclasses supply startScan,
 * which runs only once every requested permission is granted. Confirming a filter starts a
 * RestoreProgressTask to reload results. Panels appear by becoming visible and playing fadeInAnim
 * and slideInAnim, which this class never assigns, so they must be set before any panel opens. The
 * back key closes the first open panel in a fixed order and exits only when none is open.
 */
package com.belvilix.photorecovery.restoreimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

@SuppressWarnings("unchecked")
public abstract class RestoreBaseActivity extends Activity implements ActionHost
{
	/**
	 * onRequestPermissionsResult acts only on this request code and ignores any other.
	 */
	final static int REQUEST_PERMISSION_CODE = 0;

	/**
	 * getFilteredItems keeps only items whose sequence is at least this value plus 2.
	 */
	final static int SEQUENCE_PREPARE = 0;

	/**
	 * Quantity sent to ImgActivity when qty50Enabled is set; 100 is sent otherwise.
	 */
	final static int OPTION_QTY = 20;

	public static FolderAdapter folderAdapter;

	/**
	 * Both lists are static, so every instance shares them; getFilteredItems casts each photoItems
	 * element to ImageItem, so only ImageItem objects may be stored there.
	 */
	public static ArrayList<PreviewItem> folderItems = new ArrayList<PreviewItem>();
	public static ArrayList photoItems = new ArrayList();

	/**
	 * Builds a new list in the original order and leaves photoItems unchanged; e.g. items with
	 * sequences 0, 1, 2 and 3 give a list holding the last two.
	 */
	public static ArrayList getFilteredItems() {
		ArrayList filteredItems = new ArrayList();

		Iterator it = photoItems.iterator();
		while (it.hasNext()) {
			ImageItem item = (ImageItem)it.next();
			if(item.sequence >= SEQUENCE_PREPARE+2){
				filteredItems.add(item);
			}
		}
		
		return filteredItems;
	}

	/**
	 * While true and reviewDisabled is false, the back key shows the first review panel instead of
	 * exiting; showReview1 clears it.
	 */
	public static boolean reviewPending = false;

	protected int sdcardStart = 10000;
	/**
	 * Static and replaced as a whole by the Done handlers; indices 0 to 3 match chk_size2 to
	 * chk_size5 and the img_size labels.
	 */
	public static boolean[] sizeFilter = { true, true, true, true };
	/**
	 * Indices 0 to 4 match chk_date1 to chk_date5 and the img_date1 to img_date5 labels.
	 */
	public static boolean[] dateFilter = { true, true, true, true, true };

	protected String[] scanPaths = null;

	/**
	 * onClickCloseLow saves these under the keys QTY and LOW, and StartImgAnimListener reads them
	 * when it launches ImgActivity.
	 */
	protected boolean qty50Enabled = false;
	protected boolean lowQualityEnabled = false;

	protected long timestamps[] = new long[4];
	/**
	 * isMountPoint compares against this first, so it must be non-null before isMountPoint is
	 * called; that path itself is always reported as not mounted.
	 */
	protected String devicePath;

	// 終了できるか否か
	protected boolean canExit = true;
	protected boolean scanFinished = false;
	// 終了の要求を受けたか否か
	protected boolean exitRequested = false;
	// 更新処理の指示を受け取るハンドラ
	protected Handler uiHandler = new Handler();

	protected int scanProgress;

	/**
	 * One-shot flag: HideStartAnimListener clears it and queues the low-quality panel, but only
	 * when useOnFinish is false.
	 */
	protected boolean showLowPending;
	protected boolean useOnFinish;

	/**
	 * While true, the back key never opens the review panel.
	 */
	static boolean reviewDisabled = false;

	/**
	 * fadeInAnim and slideInAnim are shared by every panel; onAnim and underAnim show the stacked
	 * rlt_on and rlt_under views, and the two hide animations reverse them.
	 */
	protected Animation fadeInAnim;
	protected Animation slideInAnim;
	protected Animation onAnim;
	protected Animation underAnim;
	protected Animation onHideAnim;
	protected Animation underHideAnim;

	protected static int lastIndex = -1;

	protected int rowHeight;
	protected int stepCount;

	// 権限が許可された後に呼ばれる処理
	protected abstract void startScan();

	// スキャン開始時の処理
	public void startScanTask(int step) {
		// The filter Done handlers pass -1 as the step. On API 11 and later the task runs on the
		// shared thread pool instead of the default serial executor.
		RestoreProgressTask restoreTask = new RestoreProgressTask(this, fadeInAnim, slideInAnim, step);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			restoreTask.execute();
		}
	}

	// マウントポイントが存在するかチェック
	public boolean isMountPoint(String testPoint) {
		// Returns true when any line of /proc/mounts contains testPoint as a substring, so a short
		// path also matches longer ones that begin with it. If the file can't be opened, the
		// result is false.
		if (!devicePath.equals(testPoint)) {
			Scanner scanner = null;
			boolean retval = false;

			try {
				scanner = new Scanner(new FileInputStream(new File("/proc/mounts")));

				while (scanner.hasNextLine()) {
					if (scanner.nextLine().contains(testPoint)) {
						retval = true;
						break;
					}
				}
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			finally {
				if (scanner != null) {
					scanner.close();
				}
			}

			return retval;
		} else {
			return false;
		}
	}

	// 接続メモリーデバイス名を取得
	@SuppressWarnings("rawtypes")
	public String[] getStoragePaths(Context con) {
		// Calls getVolumeList, getPath and isRemovable through reflection and keeps each removable
		// path that isMountPoint confirms. A reflection failure is logged and stops the loop, so
		// only the paths found before it are returned.
		ArrayList list = new ArrayList();
		try {
			StorageManager sm = (StorageManager) con.getSystemService(Context.STORAGE_SERVICE);
			Object[] volumes = (Object[]) sm.getClass().getDeclaredMethod("getVolumeList").invoke(sm);

			for(Object volume: volumes){
				Method pMethod = volume.getClass().getDeclaredMethod("getPath");
				Method iMethod = volume.getClass().getDeclaredMethod("isRemovable");
				String path = (String) pMethod.invoke(volume);
				boolean isRemovable = (Boolean) iMethod.invoke(volume);
				if ((isRemovable) && (isMountPoint(path))) {
					list.add(path);
					Log.e("テスト1", "SD取得成功" + path);
				}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// An empty result becomes null rather than an empty array, so callers must check for null.
		if (list.size() > 0) {
			return (String[]) list.toArray(new String[0]);
		} else {
			return null;
		}
	}

	/**
	 * レビュー1を表示
	 */
	public void showReview1(){
		// reviewPending is cleared first so that the back key can't reopen this panel after it
		// closes.
		reviewPending = false;
		findViewById(R.id.lnr_review1).setVisibility(View.VISIBLE);
		findViewById(R.id.lnr_review1).startAnimation(fadeInAnim);
		findViewById(R.id.rlt_reviewAnim1).startAnimation(slideInAnim);
	}

	/**
	 * レビュー2を表示
	 */
	public void showReview2(){
		findViewById(R.id.lnr_review2).setVisibility(View.VISIBLE);
		findViewById(R.id.lnr_review2).startAnimation(fadeInAnim);
		findViewById(R.id.rlt_reviewAnim2).startAnimation(slideInAnim);
	}

	// 接続メモリーデバイス名を取得
	public String[] getVoldStoragePaths() {
		// Each line starting with dev_mount or fuse_mount adds its third field after tabs become
		// spaces; e.g. "dev_mount sdcard /mnt/sdcard auto" adds /mnt/sdcard. The set drops
		// duplicates. Returns null when the file is missing or no path is mounted.
		Scanner scanner = null;
		HashSet<String> set = new HashSet<String>();

		try {
			scanner = new Scanner(new FileInputStream(new File("/system/etc/vold.fstab")));

			while (scanner.hasNextLine()) {
				String next = scanner.nextLine();

				if (next.startsWith("dev_mount") || next.startsWith("fuse_mount")) {
					set.add(next.replaceAll("\t", " ").split(" ")[2]);
				}
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if (scanner != null) {
				scanner.close();
			}
		}
		// Built-in primary storage is removed, so only removable paths remain.
		if (!Environment.isExternalStorageRemovable()) {
			set.remove(Environment.getExternalStorageDirectory().getPath());
		}

		List<String> list = new ArrayList<String>();
		// HashSet order is unspecified, so the order of the returned paths can vary.
		for (String element : set) {
			if (isMountPoint(element)) {
				list.add(element);
				Log.e("テスト2", "SD取得成功" + element);
			}
		}

		if (list.size() > 0) {
			return list.toArray(new String[0]);
		} else {
			return null;
		}
	}

	// 他のアプリ
	public void onClickApp(@SuppressWarnings("unused") View v) {
		findViewById(R.id.lnr_app).setVisibility(View.VISIBLE);
		findViewById(R.id.lnr_app).startAnimation(fadeInAnim);
		findViewById(R.id.rlt_appAnim).startAnimation(slideInAnim);
	}

	// 他のアプリを閉じる
	public void onClickCloseApp(@SuppressWarnings("unused") View v) {
		findViewById(R.id.lnr_app).setVisibility(View.GONE);
	}

	// 低画質設定を閉じる
	public void onClickCloseLow(@SuppressWarnings("unused") View v) {
		// The back key routes here as well, so closing by back also saves the checkbox states;
		// commit writes them synchronously.
		qty50Enabled = ((CheckBox) findViewById(R.id.chk_qty50)).isChecked();
		lowQualityEnabled = ((CheckBox) findViewById(R.id.chk_lowQuality)).isChecked();

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("QTY", qty50Enabled);
		editor.putBoolean("LOW", lowQualityEnabled);
		editor.commit();
		findViewById(R.id.lnr_low).setVisibility(View.GONE);
	}

	/**
	 * レビュー1を閉じる
	 */
	public void onClickCloseReview1(@SuppressWarnings("unused") View v){
		findViewById(R.id.lnr_review1).setVisibility(View.GONE);
	}

	/**
	 * レビュー2を閉じる
	 */
	public void onClickCloseReview2(@SuppressWarnings("unused") View v){
		findViewById(R.id.lnr_review2).setVisibility(View.GONE);
	}

	// 使い方を閉じる
	public void onClickCloseUse(@SuppressWarnings("unused") View v) {
		findViewById(R.id.lnr_use).setVisibility(View.GONE);
	}

	/**
	 * 開発継続をクリック
	 */
	public void onClickDonation(@SuppressWarnings("unused") View v){
		Intent donateIntent = new Intent(this, DonationActivity.class);
		startActivity(donateIntent);
	}
	/**
	 * The checkboxes are loaded from dateFilter each time the panel opens, so closing without Done
	 * leaves the filter unchanged.
	 */
	public void onClickEnableDate(@SuppressWarnings("unused") View v) {
		((CheckBox) findViewById(R.id.chk_date1)).setChecked(dateFilter[0]);
		((CheckBox) findViewById(R.id.chk_date2)).setChecked(dateFilter[1]);
		((CheckBox) findViewById(R.id.chk_date3)).setChecked(dateFilter[2]);
		((CheckBox) findViewById(R.id.chk_date4)).setChecked(dateFilter[3]);
		((CheckBox) findViewById(R.id.chk_date5)).setChecked(dateFilter[4]);

		findViewById(R.id.lnr_enableDate).setVisibility(View.VISIBLE);
		findViewById(R.id.lnr_enableDate).startAnimation(fadeInAnim);
		findViewById(R.id.rlt_enableDateAnim).startAnimation(slideInAnim);
	}

	public void onClickEnableDateClose(@SuppressWarnings("unused") View v) {
		findViewById(R.id.lnr_enableDate).setVisibility(View.GONE);
	}

	public void onClickEnableDateDone(@SuppressWarnings("unused") View v) {
		boolean[] targets = { ((CheckBox) findViewById(R.id.chk_date1)).isChecked(),
		((CheckBox) findViewById(R.id.chk_date2)).isChecked(), ((CheckBox) findViewById(R.id.chk_date3)).isChecked(),
		((CheckBox) findViewById(R.id.chk_date4)).isChecked(), ((CheckBox) findViewById(R.id.chk_date5)).isChecked() };

		String btnText = null;
		String[] labels = { getString(R.string.img_date1), getString(R.string.img_date2), getString(R.string.img_date3), getString(R.string.img_date4), getString(R.string.img_date5) };
		// firstChecked is the index of the first checked item, -1 while none is.
		int firstChecked = -1;
		boolean severalChecked = false, someUnchecked = false;
		for (int i = 0; i < targets.length; i++) {
			if (targets[i]) {
				if (firstChecked == -1) {
					firstChecked = i;
				} else {
					severalChecked = true;
				}
			} else {
				someUnchecked = true;
			}
		}

		// With nothing checked only a toast appears; the panel stays open and dateFilter is
		// unchanged.
		if (firstChecked == -1) {
			// 何も選択されていない場合
			Toast.makeText(this, getString(R.string.enable_zero_msg), Toast.LENGTH_SHORT).show();
		} else {
			// All five checked shows date_all, two or more but not all shows date_custom, and
			// exactly one shows its own label; e.g. only chk_date3 checked gives labels[2].
			if (!someUnchecked) {
				btnText = getString(R.string.date_all);
			} else if (severalChecked) {
				btnText = getString(R.string.date_custom);
			} else {
				// 1つだけ選択された場合
				btnText = labels[firstChecked];
			}
			((TextView) findViewById(R.id.txt_dateBtn)).setText(btnText);
			// The filter is replaced only after validation, then every folder is loaded again.
			dateFilter = targets;

			// 検索しなおす
			startScanTask(-1);
			findViewById(R.id.lnr_enableDate).setVisibility(View.GONE);
		}
	}

	public void onClickEnableSize(@SuppressWarnings("unused") View v) {
		((CheckBox) findViewById(R.id.chk_size2)).setChecked(sizeFilter[0]);
		((CheckBox) findViewById(R.id.chk_size3)).setChecked(sizeFilter[1]);
		((CheckBox) findViewById(R.id.chk_size4)).setChecked(sizeFilter[2]);
		((CheckBox) findViewById(R.id.chk_size5)).setChecked(sizeFilter[3]);

		findViewById(R.id.lnr_enableSize).setVisibility(View.VISIBLE);
		findViewById(R.id.lnr_enableSize).startAnimation(fadeInAnim);
		findViewById(R.id.rlt_enableSizeAnim).startAnimation(slideInAnim);
	}

	public void onClickEnableSizeClose(@SuppressWarnings("unused") View v) {
		findViewById(R.id.lnr_enableSize).setVisibility(View.GONE);
	}

	public void onClickEnableSizeDone(@SuppressWarnings("unused") View v) {
		// Each checked size appends its label and ", ". If some are unchecked the last ", " is
		// cut, so checking sizes 1 and 3 gives labels[0] + ", " + labels[2]. If all are checked,
		// size_all is shown instead. An empty string means none is checked.
		boolean[] targets = { ((CheckBox) findViewById(R.id.chk_size2)).isChecked(), ((CheckBox) findViewById(R.id.chk_size3)).isChecked(),
		((CheckBox) findViewById(R.id.chk_size4)).isChecked(), ((CheckBox) findViewById(R.id.chk_size5)).isChecked() };

		String btnText = "";
		// img_size needs at least four entries, one for each checkbox.
		String[] labels = getResources().getStringArray(R.array.img_size);
		boolean someUnchecked = false;
		for (int i = 0; i < targets.length; i++) {
			if (targets[i]) {
				btnText += labels[i] + ", ";
			} else {
				someUnchecked = true;
			}
		}

		if (btnText.equals("")) {
			// 何も選択されていない場合
			Toast.makeText(this, getString(R.string.enable_zero_msg), Toast.LENGTH_SHORT).show();
		} else {
			((TextView) findViewById(R.id.txt_sizeBtn)).setText(someUnchecked ? btnText.substring(0, btnText.length() - 2) : getString(R.string.size_all));
			// sizeFilter is replaced only after that check passes, then results reload.
			sizeFilter = targets;

			// 検索しなおす
			startScanTask(-1);
			findViewById(R.id.lnr_enableSize).setVisibility(View.GONE);
		}
	}

	// 画像を拡大 補正
	public void onClickEnlargeCorrectImage(@SuppressWarnings("unused") View v) {
		// Starts the other app's main activity by explicit class name; if that throws, for example
		// because the app is absent, it opens a chooser for the app's Play Store page.
		// onClickImageDateEditor and onClickPrecisionRuler follow the same steps.
		final String PRODUCT_PACKAGE_NAME = "alpacasoft.enlargecorrectimage";
		final String PRODUCT_CLASS_NAME = "alpacasoft.enlargecorrectimage.MainActivity";
		final Uri MARKET_URI = Uri.parse("https://play.google.com/store/apps/details?id=" + PRODUCT_PACKAGE_NAME);

		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.setClassName(PRODUCT_PACKAGE_NAME, PRODUCT_CLASS_NAME);

		try {
			startActivity(launchIntent);
		} catch (Exception e) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, MARKET_URI);
			startActivity(Intent.createChooser(marketIntent, getString(R.string.enlarge_correct_image)));
		}
	}

	// 終了ボタン
	public void onClickExit(@SuppressWarnings("unused") View v) {
		// The back key ends up here once no panel or review is left to handle it.
		exitRequested = true;
		finish();
	}

	// Image Date Editor
	public void onClickImageDateEditor(@SuppressWarnings("unused") View v) {
		final String PRODUCT_PACKAGE_NAME = "net.alpacasoft.imagedateeditor";
		final String PRODUCT_CLASS_NAME = "net.alpacasoft.imagedateeditor.MainActivity";
		final Uri MARKET_URI = Uri.parse("https://play.google.com/store/apps/details?id=" + PRODUCT_PACKAGE_NAME);

		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.setClassName(PRODUCT_PACKAGE_NAME, PRODUCT_CLASS_NAME);

		try {
			startActivity(launchIntent);
		} catch (Exception e) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, MARKET_URI);
			startActivity(Intent.createChooser(marketIntent, getString(R.string.image_date_editor)));
		}
	}


	// 低画質設定を表示
	public void onClickLow(@SuppressWarnings("unused") View v) {
		((CheckBox) findViewById(R.id.chk_qty50)).setChecked(qty50Enabled);
		((CheckBox) findViewById(R.id.chk_lowQuality)).setChecked(lowQualityEnabled);
		findViewById(R.id.lnr_low).setVisibility(View.VISIBLE);
		findViewById(R.id.lnr_low).startAnimation(fadeInAnim);
		findViewById(R.id.rlt_lowAnim).startAnimation(slideInAnim);
	}

	// 精密定規
	public void onClickPrecisionRuler(@SuppressWarnings("unused") View v) {
		final String PRODUCT_PACKAGE_NAME = "alpacasoft.precisionruler";
		final String PRODUCT_CLASS_NAME = "alpacasoft.precisionruler.A";
		final Uri MARKET_URI = Uri.parse("https://play.google.com/store/apps/details?id=" + PRODUCT_PACKAGE_NAME);

		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.setClassName(PRODUCT_PACKAGE_NAME, PRODUCT_CLASS_NAME);

		try {
			startActivity(launchIntent);
		} catch (Exception e) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, MARKET_URI);
			startActivity(Intent.createChooser(marketIntent, getString(R.string.precision_ruler)));
		}
	}

	public void onClickRecommend(@SuppressWarnings("unused") View v) {
		// 選択アニメーションを表示
		Animation selectAnim = AnimationUtils.loadAnimation(this, R.anim.item_select);
		// StartImgAnimListener launches ImgActivity as soon as this animation starts.
		selectAnim.setAnimationListener(new StartImgAnimListener(this));

		findViewById(R.id.rlt_frameCate).startAnimation(selectAnim);
	}

	// 復元できた写真の一覧
	public void onClickRestored(@SuppressWarnings("unused") View v) {
		Intent recoverIntent = new Intent(this, RestoredActivity.class);
		startActivity(recoverIntent);
	}

	// 良くなかった
	public void onClickReviewBad(@SuppressWarnings("unused") View v){
		onClickCloseReview1(null);

		Toast.makeText(this, R.string.review_thank, Toast.LENGTH_SHORT).show();

		// After a bad rating the usage panel opens.
		onClickUse(null);

		// REVIEW_FINISHED is saved by the bad, good and store handlers, but not when review1 is
		// merely closed.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("REVIEW_FINISHED", true);
		editor.commit();
	}

	// 評価する
	public void onClickReviewExcellent(@SuppressWarnings("unused") View v){
		// An excellent rating leads on to the second panel, which offers the store page.
		onClickCloseReview1(null);
		showReview2();
	}

	// Google Playストアへ遷移
	public void onClickReviewGo(@SuppressWarnings("unused") View v){
		// Opens a chooser for this app's own store page, then marks the review finished and hides
		// the second panel.
		final Uri MARKET_URI = Uri.parse("https://play.google.com/store/apps/details?id=com.belvilix.photorecovery.restoreimage");
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, MARKET_URI);
		startActivity(Intent.createChooser(marketIntent, getString(R.string.review_btn)));

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("REVIEW_FINISHED", true);
		editor.commit();
		findViewById(R.id.lnr_review2).setVisibility(View.GONE);
	}

	// とても良い
	public void onClickReviewGood(@SuppressWarnings("unused") View v){
		onClickCloseReview1(null);

		Toast.makeText(this, R.string.review_thank, Toast.LENGTH_SHORT).show();

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("REVIEW_FINISHED", true);
		editor.commit();
	}

	public void onClickSelectThis(@SuppressWarnings("unused") View v) {
		// The back key or ShowSelectRunnable plays the matching hide pair.
		findViewById(R.id.rlt_on).startAnimation(onAnim);
		findViewById(R.id.rlt_under).startAnimation(underAnim);
	}

	// このアプリを人にシェアする
	public void onClickShare(@SuppressWarnings("unused") View v) {
		// If no app accepts the share intent, the error is only logged.
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String text = getString(R.string.app_link) + "\n" + "https://play.google.com/store/apps/details?id=com.belvilix.photorecovery.restoreimage";
			intent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(intent);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	// 使用方法
	public void onClickUse(@SuppressWarnings("unused") View v) {
		findViewById(R.id.lnr_use).setVisibility(View.VISIBLE);
		findViewById(R.id.lnr_use).startAnimation(fadeInAnim);
		findViewById(R.id.rlt_useAnim).startAnimation(slideInAnim);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed but does nothing while the start screen, the intro animation or the
		// progress bar is visible.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((findViewById(R.id.rlt_start).getVisibility() != View.VISIBLE) && (findViewById(R.id.lnr_anim).getVisibility() != View.VISIBLE) && (findViewById(R.id.rlt_prgBar).getVisibility() != View.VISIBLE)) {
				// Only the first visible item in this order is handled: use, low, date, size and
				// app panels close; review panels swallow back; then the stacked views hide, then
				// a pending review shows, and otherwise the activity exits.
				if (findViewById(R.id.lnr_use).getVisibility() == View.VISIBLE) {
					onClickCloseUse(null);

				} else if (findViewById(R.id.lnr_low).getVisibility() == View.VISIBLE) {
					onClickCloseLow(null);

				} else if (findViewById(R.id.lnr_enableDate).getVisibility() == View.VISIBLE) {
					onClickEnableDateClose(null);

				} else if (findViewById(R.id.lnr_enableSize).getVisibility() == View.VISIBLE) {
					onClickEnableSizeClose(null);

				} else if (findViewById(R.id.lnr_app).getVisibility() == View.VISIBLE) {
					onClickCloseApp(null);

				} else if (findViewById(R.id.lnr_review1).getVisibility() == View.VISIBLE) {
					// レビュー表示中は何もしない
				} else if (findViewById(R.id.lnr_review2).getVisibility() == View.VISIBLE) {
					// レビュー表示中は何もしない
				} else if(findViewById(R.id.rlt_under).getVisibility() == View.VISIBLE) {
					findViewById(R.id.rlt_on).startAnimation(onHideAnim);
					findViewById(R.id.rlt_under).startAnimation(underHideAnim);

				} else if (reviewPending && !reviewDisabled) {
					showReview1();

				} else {
					onClickExit(null);
				}
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_PERMISSION_CODE:
			// The first denied permission exits and stops the loop. When the last result is granted
			// too, the 1 s hide timer restarts and startScan is called once.
			for (int i = 0; i < grantResults.length; i++) {
				// An empty grantResults runs neither branch, so the activity neither exits nor
				// scans.
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					onClickExit(null);
					break;
				} else if (i == grantResults.length - 1) {
					// Removing the callback before posting leaves only one pending hide.
					uiHandler.removeCallbacks(hideStartRunnable);
					uiHandler.postDelayed(hideStartRunnable, 1000);

					startScan();
				}
			}
		}
	}

	/**
	 * Each runnable keeps a reference to this activity and is posted on uiHandler.
	 */
	protected final Runnable hideStartRunnable = new HideStartRunnable(this);
	protected final Runnable showSelectRunnable = new ShowSelectRunnable(this);
	protected final Runnable showUseRunnable = new ShowUseRunnable(this);
	protected final Runnable showLowRunnable = new ShowLowRunnable(this);

	static boolean scanCancelled = false;
	static boolean scanPaused = false;
	static boolean scanDone = false;
	static boolean scanFailed = false;
}
