/*
 * Checks the image screen of one folder under Robolectric. It covers pages of qty cells, the page
 * dialog and dimmed arrows, tap and page-wide selection, restore into RestoredPhotos and the
 * gallery that follows, and the two-step delete with its effect back on the folder screen. An
 * intent reaches the screen either from the folder screen's real scan and tap (scanAndTapFolder),
 * or from direct, which fills RestoreBaseActivity's static photo and folder lists by hand and
 * points folder_pos at row 0. stamp gives test files known modification times, so the newest-first
 * order is known in advance. open waits until the page is loaded and every cell is drawn before
 * any tap or assertion.
 */
package com.belvilix.photorecovery.restoreimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The image screen of one folder: paging, selecting, restoring and deleting. */
@RunWith(RobolectricTestRunner.class)
public class ImageScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File storage, dir;
    /**
     * Set only by scanAndTapFolder, so rowCount works only in tests that went through it.
     */
    private ActivityController<FolderActivity> folderScreen;

    @Before
    public void setUp() {
        // Files go under DCIM/Saved in the temp root. Storage is granted here so a folder screen
        // built later scans without asking.
        storage = tmp.getRoot();
        dir = new File(storage, "DCIM/Saved");
        AppHost.coldStart(storage, new ArrayList<>());
        AppHost.grantStorage();
    }

    // Pages of qty cells; next, previous and the page dialog move; the arrows dim at the ends.
    @Test
    public void pagingMovesBetweenPagesAndDimsTheArrowsAtTheEnds() throws Exception {
        // 5 images with qty 2 make three pages of 2, 2 and 1 cells. The left arrow is dimmed
        // (alpha 64) on the first page and the right arrow on the last.
        hidden(5);
        ImgActivity act = open(scanAndTapFolder().putExtra("qty", 2));
        assertEquals("5 images in total", AppHost.text(act, R.id.txt_cntAll));
        assertPage(act, 0, 2, 64, 255);
        act.onClickNext(null);
        assertPage(act, 1, 2, 255, 255);
        // From page 1 the first of these moves to page 2. The second finds no further page and
        // leaves the page unchanged.
        act.onClickNext(null);
        act.onClickNext(null);
        assertPage(act, 2, 1, 255, 64);
        act.onClickPre(null);
        assertPage(act, 1, 2, 255, 255);
        // The page dialog's third entry covers only image 5.
        assertEquals("Page 3 (5 - 5)", pageDialog(act)[2]);
        // Picking the dialog's first entry jumps straight back to page 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertPage(act, 0, 2, 64, 255);
    }

    // Exactly qty*k images make k pages; the last is full and its dialog entry ends at the total.
    @Test
    public void anExactMultipleOfQtyHasNoEmptyLastPage() throws Exception {
        // 4 images with qty 2 give exactly two full pages, so two taps on next stop at page 1.
        ImgActivity act = open(direct(hidden(4)).putExtra("qty", 2));
        assertEquals(Arrays.asList("Page 1 (1 - 2)", "Page 2 (3 - 4)"), Arrays.asList(pageDialog(act)));
        act.onClickNext(null);
        act.onClickNext(null);
        assertPage(act, 1, 2, 255, 64);
    }

    // A .tec file gone since the scan leaves its cell without a picture; the page still loads.
    @Test
    public void aTecFileGoneSinceTheScanLeavesAnEmptyCell() throws Exception {
        // .gone.tec is listed but never written, yet the adapter still has a cell for it beside
        // .p.jpg.
        ImgActivity act = open(direct(new File(dir, ".gone.tec"), AppHost.write(dir, ".p.jpg", AppHost.picture(400, 320, false))));
        assertEquals(2, act.gridView.getAdapter().getCount());
    }

    // A tap toggles a cell, select/deselect all act on the page; restore and delete need a selection.
    @Test
    public void selectingCountsTapsAndThePageAndNothingSelectedIsRefused() throws Exception {
        ImgActivity act = open(direct(hidden(3)).putExtra("qty", 2));
        // Cell 1 is the second image of page 0. Its check icon turns visible and the count reads
        // 1.
        tap(act, 1);
        assertEquals("1 selected", AppHost.text(act, R.id.txt_sizeBtn));
        assertEquals(VISIBLE, act.gridView.getChildAt(1).findViewById(R.id.img_icon).getVisibility());
        act.onClickSelectAll(null);
        assertEquals("2 selected", AppHost.text(act, R.id.txt_sizeBtn));
        act.onClickDeselectAll(null);
        AppHost.idle();
        assertEquals("0 selected", AppHost.text(act, R.id.txt_sizeBtn));
        assertEquals(INVISIBLE, act.gridView.getChildAt(1).findViewById(R.id.img_icon).getVisibility());
        // Three actions are refused with nothing selected and two toasts appear. The second delete
        // confirmation never opens.
        act.onClickRestore(null);
        act.onClickDeleteBtn(null);
        act.onClickDeleteDone(null);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Select images first.", ShadowToast.getTextOfLatestToast());
        assertEquals(GONE, act.findViewById(R.id.lnr_delete2).getVisibility());
    }

    // A tap picks the current page's image, each image counts once, and closing the screen drops the selection.
    @Test
    public void selectionCountsEachImageOnceAndEndsWithTheScreen() throws Exception {
        Intent intent = direct(hidden(3)).putExtra("qty", 2);
        ActivityController<ImgActivity> first = Robolectric.buildActivity(ImgActivity.class, intent).setup();
        ImgActivity act = first.get();
        // With qty 2, page 1 holds only the third image, so tapping cell 0 selects items.get(2).
        act.onClickNext(null);
        waitReady(act);
        tap(act, 0);
        assertTrue(((ImageItem) act.items.get(2)).selected);
        act.onClickSelectAll(null);
        act.onClickPre(null);
        waitReady(act);
        // Select all is pressed twice on page 0. The count stays at 3 (the two on this page plus
        // the one on page 1), so the second press adds nothing.
        act.onClickSelectAll(null);
        act.onClickSelectAll(null);
        assertEquals("3 selected", AppHost.text(act, R.id.txt_sizeBtn));
        // Destroying the screen clears every selection in photoItems, so a new screen on the same
        // intent starts at 0.
        first.pause().stop().destroy();
        assertEquals("0 selected", AppHost.text(open(intent), R.id.txt_sizeBtn));
        for (Object o : RestoreBaseActivity.photoItems) {
            assertFalse(((ImageItem) o).selected);
        }
    }

    // The selection is restored visible and decoded, then the gallery opens with the count and lists it.
    @Test
    public void restoreWritesVisibleDecodedCopiesAndOpensTheGallery() throws Exception {
        hidden(3);
        byte[] png = AppHost.picture(400, 320, true);
        // Order 9 makes .t.tec the newest, so it is cell 0, ahead of .p0, .p1 and .p2. Tapping
        // cells 0 to 2 selects .t, .p0 and .p1.
        stamp(AppHost.writeTec(dir, ".t.tec", png), 9);
        ImgActivity act = open(scanAndTapFolder());
        tap(act, 0);
        tap(act, 1);
        tap(act, 2);
        act.onClickRestore(null);
        assertTrue(AppHost.runUntil(() -> shadowOf(act).peekNextStartedActivity() != null));
        File out = new File(storage, "RestoredPhotos");
        assertArrayEquals(new String[] { "p0.jpg", "p1.jpg", "t.png" }, sorted(out));
        // The restored t.png holds exactly the bytes of the picture given to writeTec.
        assertArrayEquals(png, AppHost.read(new File(out, "t.png")));
        Intent gallery = shadowOf(act).getNextStartedActivity();
        assertEquals(RestoredActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, RestoredActivity.restoreCount);

        RestoredActivity restored = Robolectric.buildActivity(RestoredActivity.class, gallery).setup().get();
        View msg = restored.findViewById(R.id.lnr_restoreMsg);
        assertEquals(GONE, msg.getVisibility());
        // The restore message stays hidden at first and appears once 700 ms of main-looper time
        // has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(VISIBLE, msg.getVisibility());
        assertEquals("3 images restored", AppHost.text(restored, R.id.txt_restoreMsg));
        assertTrue(AppHost.runUntil(() -> restored.adapter != null && restored.adapter.getCount() == 4));
    }

    // Restored names lose every leading dot, get an extension from the content, and never overwrite.
    @Test
    public void restoredNamesAreVisibleTypedAndNeverOverwrite() throws Exception {
        byte[] jpg = AppHost.picture(400, 320, false);
        File out = new File(storage, "RestoredPhotos");
        // An existing x.jpg forces the restored ..x.jpg under another name. Its one byte shows it
        // was left alone.
        AppHost.write(out, "x.jpg", new byte[] { 1 });
        ImgActivity act = open(direct(AppHost.write(dir, "..x.jpg", jpg), AppHost.writeTec(dir, ".y.tec", jpg),
                AppHost.write(dir, "z", AppHost.picture(400, 320, true))));
        act.onClickSelectAll(null);
        act.onClickRestore(null);
        assertTrue(AppHost.runUntil(() -> shadowOf(act).peekNextStartedActivity() != null));
        // ..x.jpg loses both dots and becomes 1_x.jpg because x.jpg is taken. .y.tec becomes y.jpg
        // and z becomes z.png, each by its content.
        assertArrayEquals(new String[] { "1_x.jpg", "x.jpg", "y.jpg", "z.png" }, sorted(out));
        assertArrayEquals(new byte[] { 1 }, AppHost.read(new File(out, "x.jpg")));
        assertArrayEquals(jpg, AppHost.read(new File(out, "y.jpg")));
    }

    // Both confirmations delete the selection from storage and screen; the folder's count drops on return.
    @Test
    public void deleteRemovesTheSelectionAndLowersTheFolderCount() throws Exception {
        File[] files = hidden(3);
        ImgActivity act = open(scanAndTapFolder());
        int row = folderRow();
        assertEquals("3 images", rowCount(row));
        tap(act, 0);
        tap(act, 1);
        act.onClickDeleteBtn(null);
        assertEquals(VISIBLE, act.findViewById(R.id.lnr_delete).getVisibility());
        // The first confirmation leads to a second one that names the count. Only
        // onClickDeleteDone2 deletes.
        act.onClickDeleteDone(null);
        assertEquals("Completely delete the 2 selected images?", AppHost.text(act, R.id.txt_deleteMsg2));
        act.onClickDeleteDone2(null);
        assertTrue(AppHost.runUntil(() -> act.ready && act.totalCount == 1));
        assertFalse(files[0].exists() || files[1].exists());
        assertTrue(files[2].exists());
        assertEquals("1 images in total", AppHost.text(act, R.id.txt_cntAll));
        assertEquals(1, act.gridView.getAdapter().getCount());
        // pendingFolder records the row whose count the folder screen must redo on its next
        // resume.
        assertEquals(row, FolderActivity.pendingFolder);

        folderScreen.pause().resume();
        assertTrue(AppHost.runUntil(() -> "1 images".equals(rowCount(row))));
        assertEquals(1, RestoreBaseActivity.folderItems.get(row).matchCount);
    }

    // An SD card folder only shows the SD prompt; deleting a whole last page steps back a page.
    @Test
    public void deleteStopsOnSdCardAndStepsBackFromAnEmptiedPage() throws Exception {
        File[] files = hidden(3);
        ImgActivity sd = open(direct(files).putExtra("is_sdcard", true));
        tap(sd, 0);
        // With is_sdcard true, the delete stops at the SD prompt, the second confirmation never
        // opens and the file stays.
        sd.onClickDeleteDone(null);
        assertEquals(VISIBLE, sd.findViewById(R.id.lnr_deleteSd).getVisibility());
        assertEquals(GONE, sd.findViewById(R.id.lnr_delete2).getVisibility());
        assertTrue(files[0].exists());

        ImgActivity act = open(direct(files).putExtra("qty", 2));
        // Page 1 of 3 images with qty 2 holds only files[2]. Deleting it empties that page, so the
        // screen steps back to page 0, now the only page, with both arrows dimmed.
        act.onClickNext(null);
        waitReady(act);
        tap(act, 0);
        act.onClickDeleteDone(null);
        act.onClickDeleteDone2(null);
        assertTrue(AppHost.runUntil(() -> act.ready && act.totalCount == 2));
        assertFalse(files[2].exists());
        assertPage(act, 0, 2, 64, 64);
    }

    /** n hidden pictures in dir, the first the newest (the screen lists the newest first). */
    private File[] hidden(int n) throws Exception {
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            // Order n - i makes earlier files newer. For example, hidden(3) stamps .p0 with 3, .p1
            // with 2 and .p2 with 1, so .p0 shows first.
            files[i] = stamp(AppHost.write(dir, ".p" + i + ".jpg", AppHost.picture(400, 320, false)), n - i);
        }
        return files;
    }

    private static File stamp(File file, int order) {
        // A fixed base plus order minutes, so a higher order always means a later modification
        // time.
        file.setLastModified(1700000000000L + order * 60000L);
        return file;
    }

    /** The folder screen's scan, then a tap on the folder's row: the intent it opens. */
    private Intent scanAndTapFolder() {
        folderScreen = Robolectric.buildActivity(FolderActivity.class).setup();
        FolderActivity folders = folderScreen.get();
        // Waits until the scan has finished and the folder's row has been drawn, so the click
        // below finds a child view.
        assertTrue(AppHost.runUntil(() -> folders.scanFinished && rowCount(folderRow()) != null));
        int row = folderRow();
        GridView grid = folders.findViewById(R.id.gridView1);
        // The child index is the row minus the first visible position, as in
        // FolderScreenTest.tapFolder.
        grid.performItemClick(grid.getChildAt(row - grid.getFirstVisiblePosition()), row, row);
        assertTrue(AppHost.runUntil(() -> shadowOf(folders).peekNextStartedActivity() != null));
        return shadowOf(folders).getNextStartedActivity();
    }

    /**
     * Walks back from the last row, past rows whose path is null, to the last folder with a path.
     * It returns -1 when there is none. For example, rows [null path, DCIM/Saved] give 1.
     */
    private static int folderRow() {
        int i = RestoreBaseActivity.folderItems.size() - 1;
        while (i >= 0 && RestoreBaseActivity.folderItems.get(i).path == null) {
            i--;
        }
        return i;
    }

    /** The count the folder screen shows on a row; null while it is not drawn. */
    private String rowCount(int row) {
        GridView grid = folderScreen.get().findViewById(R.id.gridView1);
        // A negative row, or one not laid out yet, gives null, which the runUntil conditions treat
        // as not drawn.
        View cell = row < 0 ? null : grid.getChildAt(row - grid.getFirstVisiblePosition());
        return cell == null ? null : ((TextView) cell.findViewById(R.id.txt_btmCnt)).getText().toString();
    }

    /** The scan's result for these files as folder row 0, opened as the folder screen does. */
    private Intent direct(File... files) throws Exception {
        // Both static lists are cleared first so leftovers from a scan cannot mix with these
        // files. A .tec name sets the second ImageItem argument to true.
        RestoreBaseActivity.photoItems.clear();
        RestoreBaseActivity.folderItems.clear();
        for (File f : files) {
            RestoreBaseActivity.photoItems.add(new ImageItem(f.getPath(), f.getName().endsWith(".tec"), 0, 400, 320, 0, f.lastModified(), 0, 7));
        }
        // The single folder row uses the same trailing 7 as every ImageItem above. folder_pos 0
        // points the screen at it.
        RestoreBaseActivity.folderItems.add(new PreviewItem(dir.getPath(), 7));
        return new Intent(RuntimeEnvironment.getApplication(), ImgActivity.class).putExtra("folder_pos", 0);
    }

    private static ImgActivity open(Intent intent) {
        ImgActivity act = Robolectric.buildActivity(ImgActivity.class, intent).setup().get();
        waitReady(act);
        return act;
    }

    /** Until the page's thumbnails are loaded and its cells drawn. */
    private static void waitReady(ImgActivity act) {
        // ready alone is not enough. The grid must also have laid out a child for every adapter
        // item before cells can be tapped.
        assertTrue(AppHost.runUntil(() -> act.ready && act.gridView.getChildCount() == act.gridView.getAdapter().getCount()));
    }

    private static void tap(ImgActivity act, int position) {
        // getChildAt(position) assumes the whole page is laid out, which waitReady makes sure of.
        act.gridView.performItemClick(act.gridView.getChildAt(position), position, position);
        AppHost.idle();
    }

    private static String[] pageDialog(ImgActivity act) {
        act.onClickPage(null);
        // The labels of the dialog that onClickPage just opened, read from the latest AlertDialog.
        return Arrays.stream(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())
                .map(CharSequence::toString).toArray(String[]::new);
    }

    private static void assertPage(ImgActivity act, int page, int cells, int left, int right) {
        waitReady(act);
        assertEquals(page, act.page);
        assertEquals(cells, act.gridView.getAdapter().getCount());
        // Alpha 64 is a dimmed arrow and 255 a full one.
        assertEquals(left, ((ImageView) act.findViewById(R.id.img_left)).getImageAlpha());
        assertEquals(right, ((ImageView) act.findViewById(R.id.img_right)).getImageAlpha());
    }

    private static String[] sorted(File dir) {
        // dir.list() gives no set order, so names are sorted before being compared.
        return Arrays.stream(dir.list()).sorted().toArray(String[]::new);
    }
}
