/*
 * Exercises the folder screen under Robolectric against real files in a temporary storage folder.
 * It covers the permission start, the scan that groups hidden images into folder rows under Device
 * and SD card sections, the size and date filters, opening a folder, the saved low-quality
 * settings, the panels, Back handling and the review prompt. setUp cold-starts AppHost on a fresh
 * folder with no products. startGranted grants storage, builds the activity and waits until the
 * scan has visibly ended. Most checks read the grid through rows(), which asks the adapter for
 * each view and turns its holder into a short string, or read the static lists on
 * RestoreBaseActivity directly.
 */
package com.belvilix.photorecovery.restoreimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    /**
     * Kept alongside the activity so tests can pause, resume or destroy the same screen.
     */
    private ActivityController<FolderActivity> controller;
    private FolderActivity activity;

    @Before
    public void setUp() throws Exception {
        // A "storage" subfolder rather than the temp root, so scanListsHiddenImagesByFolder can
        // add a sibling "sd" folder as a separate removable root.
        root = tmp.newFolder("storage");
        AppHost.coldStart(root, null);
    }

    private void startGranted() {
        AppHost.grantStorage();
        controller = Robolectric.buildActivity(FolderActivity.class).setup();
        activity = controller.get();
        waitForScan();
    }

    /**
     * The scan counts as ended only when all three signs hold: the status text equals
     * finish_status, the start layout is no longer visible and the animation layer is not shown.
     */
    private void waitForScan() {
        assertTrue(AppHost.runUntil(() -> text(R.id.txt_status).equals(activity.getString(R.string.finish_status))
                && activity.findViewById(R.id.rlt_start).getVisibility() != View.VISIBLE
                && !activity.findViewById(R.id.lnr_anim).isShown()));
    }

    /**
     * Reads a view's text through AppHost.text on the current activity.
     */
    private String text(int id) {
        return AppHost.text(activity, id);
    }

    /** The grid's rows as the adapter draws them: section rows, and folder rows as "name count". */
    private List<String> rows() {
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < activity.folderAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for each position. Its tag
            // is the FolderHolder the assertions read.
            FolderHolder h = (FolderHolder) activity.folderAdapter.getView(i, null, grid).getTag();
            // Section rows are told apart by which header is visible. Rows with neither header nor
            // frameLayout visible are left out of the list.
            if (h.section1.getVisibility() == View.VISIBLE) {
                out.add("[" + activity.getString(R.string.device) + "]");
            } else if (h.section2.getVisibility() == View.VISIBLE) {
                out.add("[" + activity.getString(R.string.sdcard) + "]");
            } else if (h.frameLayout.getVisibility() == View.VISIBLE) {
                // For example, "x 2 images ++" is a folder named x with count text "2 images" and
                // both thumbnails holding a bitmap.
                out.add(h.dirNameText.getText() + " " + h.bottomCountText.getText()
                        + (shows(h.thumbnail1) ? " +" : "") + (shows(h.thumbnail2) ? "+" : ""));
            }
        }
        return out;
    }

    /**
     * A drawable of any other type, or a BitmapDrawable without a bitmap, counts as no thumbnail.
     */
    private static boolean shows(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    /**
     * Finds the folder's index in folderItems by fileName. An AssertionError naming the folder
     * fails the test when the row is absent.
     */
    private static int row(String name) {
        for (int i = 0; i < RestoreBaseActivity.folderItems.size(); i++) {
            if (name.equals(RestoreBaseActivity.folderItems.get(i).fileName)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the grid's row for the folder, as the user does, and runs the select animation. */
    private void tapFolder(String name) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        // Waits until the grid has laid out a child for every folder row, so getChildAt below can
        // find the row.
        AppHost.runUntil(() -> grid.getChildCount() >= RestoreBaseActivity.folderItems.size());
        int i = row(name);
        // getChildAt counts only laid-out children, so the child index is the adapter position
        // minus the first visible position.
        grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
        // The condition never holds, so runUntil keeps running pending work, including the select
        // animation, as long as it allows. Its false result is ignored.
        AppHost.runUntil(() -> false);
    }

    /**
     * A single-colour opaque PNG of the given size. As .flat.png it is one of the files the scan
     * leaves out.
     */
    private static byte[] flat(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // Start: the start screen shows, then hides; with both permissions the scan starts at once.
    @Test
    public void startWithPermissionsScans() throws Exception {
        AppHost.write(new File(root, "DCIM/x"), ".a.jpg", AppHost.picture(480, 360, false));
        AppHost.grantStorage();
        controller = Robolectric.buildActivity(FolderActivity.class).setup();
        activity = controller.get();
        // The start layout is visible right after setup and hides only once the scan is under way.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlt_start).getVisibility());
        // With storage already granted, no permission request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        waitForScan();
        assertEquals(View.GONE, activity.findViewById(R.id.rlt_start).getVisibility());
        // rows().toString() is the failure message, so a mismatch prints the whole grid.
        assertTrue(rows().toString(), rows().contains("x 1 images +"));
    }

    // Start: a denied storage permission exits (and ends the process, so nothing is kept).
    @Test
    public void deniedPermissionExits() {
        // Storage is not granted here, so setup asks for two permissions.
        activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // One denial among the two results is enough for the screen to exit.
        activity.onRequestPermissionsResult(0,
                new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // No scan ran, so the static photo list stays empty.
        assertTrue(RestoreBaseActivity.photoItems.isEmpty());
    }

    // Scan: hidden images by RecoveryScanTask's rules, in the device root and a removable root,
    // as folder rows with counts and thumbnails under their section rows; the progress reaches 100%.
    @Test
    public void scanListsHiddenImagesByFolder() throws Exception {
        byte[] jpg = AppHost.picture(480, 360, false);
        AppHost.write(new File(root, "DCIM/x"), ".a.jpg", jpg);
        AppHost.write(new File(root, "DCIM/x"), ".b.png", AppHost.picture(400, 320, true));
        AppHost.write(new File(root, "DCIM/x"), "visible.jpg", jpg);
        AppHost.write(new File(root, "DCIM/x"), ".small.jpg", AppHost.picture(400, 300, false));
        AppHost.write(new File(root, "DCIM/x"), ".flat.png", flat(400, 400));
        // c.jpg, d.jpg and e.tec have no leading dot in their names yet are expected to count.
        // visible.jpg, .small.jpg and .flat.png are expected not to.
        AppHost.write(new File(root, "Pictures/hid"), ".nomedia", new byte[0]);
        AppHost.write(new File(root, "Pictures/hid"), "c.jpg", jpg);
        AppHost.write(new File(root, ".cache/thumbs"), "d.jpg", jpg);
        AppHost.writeTec(new File(root, "Android/data"), "e.tec", jpg);
        File sd = tmp.newFolder("sd");
        AppHost.write(new File(sd, "Camera"), ".f.jpg", jpg);

        // The activity is built before storage is granted, so the permission request is pending.
        // scanPaths is set to the sd folder before the grant result is delivered, and that result
        // starts the scan with the extra root.
        activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        activity.scanPaths = new String[] { sd.getPath() };
        AppHost.grantStorage();
        activity.onRequestPermissionsResult(0,
                new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        waitForScan();

        List<String> rows = rows();
        // Compared with literal section texts, which rows() builds from R.string.device and
        // R.string.sdcard.
        int sdSection = rows.indexOf("[SD card]");
        assertEquals("[Device]", rows.get(0));
        assertTrue(rows.toString(), sdSection > 0);
        // containsAll because the order of the device folders is not asserted.
        assertTrue(rows.toString(), rows.subList(0, sdSection).containsAll(List.of("x 2 images ++", "hid 1 images +", "thumbs 1 images +", "data 1 images +")));
        assertEquals(List.of("Camera 1 images +"), rows.subList(sdSection + 1, rows.size()));
        // 2 in x, plus 1 each in hid, thumbs, data and Camera, gives 6 images.
        assertEquals(6, RestoreBaseActivity.photoItems.size());
        assertEquals("100%", text(R.id.txt_per2));
        // txt_max2 shows a slash before the same total that txt_prg2 shows.
        assertEquals("/" + text(R.id.txt_prg2), text(R.id.txt_max2));
        // Fewer than four large images: no recommended row
        assertEquals(View.GONE, activity.findViewById(R.id.rlt_frameCate).getVisibility());
    }

    // Images with an EXIF date come first, newest first, and are recommended.
    @Test
    public void exifDatedImagesComeFirstNewestFirst() throws Exception {
        File x = new File(root, "DCIM/x");
        // The largest file carries no EXIF date, so it sorts after both dated files despite its
        // size.
        AppHost.write(x, ".a.jpg", AppHost.picture(900, 900, false));
        for (String year : new String[] { "2016", "2020" }) {
            AppHost.exif(AppHost.write(x, "." + year + ".jpg", AppHost.picture(480, 360, false)),
                    ExifInterface.TAG_DATETIME, year + ":01:01 12:00:00");
        }
        startGranted();
        List<String> names = new ArrayList<String>();
        for (Object o : RestoreBaseActivity.photoItems) {
            names.add(new File(((ImageItem) o).filePath).getName());
        }
        // The later-dated file comes first, then the earlier one, then the undated one.
        assertEquals(List.of(".2020.jpg", ".2016.jpg", ".a.jpg"), names);
        assertEquals(3, RestoreBaseActivity.getFilteredItems().size());
    }

    // Size and date filters: nothing checked keeps the filter; otherwise the label follows the
    // rule and the folder counts are redone; a folder left with no image gives zero_msg.
    @Test
    public void filtersRedoTheCounts() throws Exception {
        File x = new File(root, "DCIM/x");
        AppHost.write(x, ".a.jpg", AppHost.picture(480, 360, false));
        AppHost.write(x, ".big.png", AppHost.picture(800, 800, true));
        File old = AppHost.write(x, ".old.jpg", AppHost.picture(400, 320, false));
        // 60 days in milliseconds, which moves .old.jpg's modification time back by two months.
        old.setLastModified(System.currentTimeMillis() - 60L * 24 * 3600 * 1000);
        startGranted();
        assertTrue(rows().toString(), rows().contains("x 3 images ++"));

        // Unchecking every size box but the first leaves the selection the done handler refuses.
        // The toast shows and sizeFilter keeps its previous entries.
        activity.onClickEnableSize(null);
        for (int id : new int[] { R.id.chk_size2, R.id.chk_size3, R.id.chk_size4, R.id.chk_size5 }) {
            ((CheckBox) activity.findViewById(id)).setChecked(false);
        }
        activity.onClickEnableSizeDone(null);
        assertEquals(activity.getString(R.string.enable_zero_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(RestoreBaseActivity.sizeFilter[3]);
        ((CheckBox) activity.findViewById(R.id.chk_size2)).setChecked(true);
        activity.onClickEnableSizeDone(null);
        assertEquals(activity.getResources().getStringArray(R.array.img_size)[0], text(R.id.txt_sizeBtn));
        // The progress bar hides when the recount ends. Waiting for that keeps rows() from reading
        // old counts.
        assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.rlt_prgBar).getVisibility() == View.GONE));
        assertTrue(rows().toString(), rows().contains("x 2 images ++"));

        activity.onClickEnableDate(null);
        // Only chk_date2 stays checked, so the label becomes img_date2 and one image is left.
        for (int id : new int[] { R.id.chk_date1, R.id.chk_date3, R.id.chk_date4, R.id.chk_date5 }) {
            ((CheckBox) activity.findViewById(id)).setChecked(false);
        }
        activity.onClickEnableDateDone(null);
        assertEquals(activity.getString(R.string.img_date2), text(R.id.txt_dateBtn));
        assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.rlt_prgBar).getVisibility() == View.GONE));
        assertTrue(rows().toString(), rows().contains("x 1 images +"));

        activity.onClickEnableDate(null);
        ((CheckBox) activity.findViewById(R.id.chk_date2)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.chk_date5)).setChecked(true);
        activity.onClickEnableDateDone(null);
        assertEquals(activity.getString(R.string.img_date5), text(R.id.txt_dateBtn));
        AppHost.runUntil(() -> activity.findViewById(R.id.rlt_prgBar).getVisibility() == View.GONE);
        tapFolder("x");
        assertEquals(activity.getString(R.string.zero_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onClickEnableDate(null);
        ((CheckBox) activity.findViewById(R.id.chk_date1)).setChecked(true);
        activity.onClickEnableDateDone(null);
        assertEquals(activity.getString(R.string.date_custom), text(R.id.txt_dateBtn));
    }

    // Opening a folder starts the image screen with the folder's extras; coming back refreshes
    // the grid and clears EXCEPTION; exiting ends the process, so the static lists start empty.
    @Test
    public void openFolderThenReturnAndExit() throws Exception {
        AppHost.write(new File(root, "DCIM/x"), ".a.jpg", AppHost.picture(480, 360, false));
        startGranted();
        tapFolder("x");
        int pos = row("x");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImgActivity.class.getName(), intent.getComponent().getClassName());
        // The folder's extras for the default settings: print_path "Device-x", quality 180, qty
        // 100 and the row's position.
        assertEquals("Device-x", intent.getStringExtra("print_path"));
        assertEquals(180, intent.getIntExtra("quality", 0));
        assertEquals(100, intent.getIntExtra("qty", 0));
        assertEquals(pos, intent.getIntExtra("folder_pos", -1));
        // A default of true makes the check fail if is_sdcard were missing, not only if it were
        // true.
        assertFalse(intent.getBooleanExtra("is_sdcard", true));

        // EXCEPTION is set by hand before the pause and resume. The resume must clear it and mark
        // the folder row allRecovered.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("EXCEPTION", true).commit();
        controller.pause().resume();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("EXCEPTION", true));
        assertTrue(RestoreBaseActivity.folderItems.get(pos).allRecovered);

        activity.onClickExit(null);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // Low-quality settings are saved, read back on the next start and passed to the image screen;
    // the recommended row shows for four large images and opens the recommended set.
    @Test
    public void lowQualitySettingsAndRecommendedRow() throws Exception {
        // Four large pictures are enough for the recommended row, which
        // scanListsHiddenImagesByFolder shows hidden with fewer.
        for (String name : new String[] { ".a.png", ".b.png", ".c.png", ".d.png" }) {
            AppHost.write(new File(root, "DCIM/big"), name, AppHost.picture(800, 800, true));
        }
        startGranted();
        // Closing the low panel with both boxes checked saves the settings. Destroying the screen
        // ends this run before the next cold start.
        activity.onClickLow(null);
        ((CheckBox) activity.findViewById(R.id.chk_qty50)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.chk_lowQuality)).setChecked(true);
        activity.onClickCloseLow(null);
        controller.pause().stop().destroy();

        // The next start, after an image screen that did not close
        AppHost.coldStart(root, null);
        // EXCEPTION set to true before the next start is what makes the low panel open at startup
        // here.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("EXCEPTION", true).commit();
        startGranted();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnr_low).getVisibility());
        assertTrue(((CheckBox) activity.findViewById(R.id.chk_qty50)).isChecked());
        activity.onClickCloseLow(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlt_frameCate).getVisibility());
        assertEquals(activity.getString(R.string.cnt, 4), text(R.id.txt_cateBtmCnt));

        tapFolder("big");
        Intent folder = shadowOf(activity).getNextStartedActivity();
        // The saved settings change the folder's extras from 180 and 100 to 120 and 20.
        assertEquals(120, folder.getIntExtra("quality", 0));
        assertEquals(20, folder.getIntExtra("qty", 0));
        // The recommended row has no folder_pos and its own quality of 70, but the same saved qty
        // of 20.
        activity.findViewById(R.id.rlt_frameCate).performClick();
        AppHost.runUntil(() -> false);
        Intent recommended = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImgActivity.class.getName(), recommended.getComponent().getClassName());
        assertFalse(recommended.hasExtra("folder_pos"));
        assertEquals(70, recommended.getIntExtra("quality", 0));
        assertEquals(20, recommended.getIntExtra("qty", 0));
    }

    // Panels and Back: Back closes the open panel in onKeyDown's order, then the select layer,
    // then shows the review prompt when one is asked for, and only then exits.
    @Test
    public void backClosesPanelsInOrderThenExits() throws Exception {
        startGranted();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Three panels are opened in the order low, use, app. Back then closes use, low and app in
        // that order, which is onKeyDown's order, not the reverse of opening.
        activity.onClickLow(null);
        activity.onClickUse(null);
        activity.onClickApp(null);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_use).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnr_low).getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_low).getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_app).getVisibility());

        // The select layer is still visible. Back hides it with an animation and brings up rlt_on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlt_under).getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.rlt_under).getVisibility() == View.GONE
                && !activity.findViewById(R.id.lnr_anim).isShown()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlt_on).getVisibility());

        // With reviewPending set, Back shows the first review panel instead of exiting. A further
        // Back while that panel is shown keeps the screen open.
        RestoreBaseActivity.reviewPending = true;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnr_review1).getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onClickReviewExcellent(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnr_review2).getVisibility());
        activity.onClickReviewGo(null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("REVIEW_FINISHED", false));
        // Once REVIEW_FINISHED is saved, Back ends the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    // Panels: other apps (launched, or the store chooser when missing), share, restored list,
    // donation, and the review answers.
    @Test
    public void panelsOpenTheirScreens() throws Exception {
        startGranted();
        activity.onClickEnlargeCorrectImage(null);
        assertEquals("alpacasoft.enlargecorrectimage.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After failMissingApps, launching an app that is not installed falls back to a chooser
        // that opens the store page.
        AppHost.failMissingApps();
        activity.onClickPrecisionRuler(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=alpacasoft.precisionruler",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // Turns off Robolectric's check that started activities resolve, so the share, restored
        // and donation intents below are recorded.
        shadowOf(activity.getApplication()).checkActivities(false);

        activity.onClickShare(null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.belvilix.photorecovery.restoreimage"));
        activity.onClickRestored(null);
        assertEquals(RestoredActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onClickDonation(null);
        assertEquals(DonationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A bad review thanks the user, swaps the review panel for the use panel and saves
        // REVIEW_FINISHED, just as the go path does.
        activity.showReview1();
        activity.onClickReviewBad(null);
        assertEquals(activity.getString(R.string.review_thank), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_review1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnr_use).getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("REVIEW_FINISHED", false));
    }
}
