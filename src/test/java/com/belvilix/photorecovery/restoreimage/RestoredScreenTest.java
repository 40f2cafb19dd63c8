/*
 * Robolectric tests for RestoredActivity, driven by MediaStore rows and image files written under
 * a temporary RestoredPhotos folder. Each test seeds rows through restored or row and opens the
 * activity. It then waits through AppHost.runUntil until the grid has laid out one child per
 * adapter item. After that it selects a cell by adapter position, calls the click handlers
 * directly and checks views, provider row counts, files and the next started intent. Tests that
 * need an editor app register it first with installEditor; without it, the same clicks are
 * expected to start a store chooser.
 */
package com.belvilix.photorecovery.restoreimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The gallery of restored images: list, detail, delete and the editor apps. */
@RunWith(RobolectricTestRunner.class)
public class RestoredScreenTest {
    /**
     * Package names of the two editor apps, used both to register them and to check the component,
     * and the store link id, of the intents the activity starts.
     */
    static final String DATE_EDITOR = "net.alpacasoft.imagedateeditor";
    static final String SIZE_EDITOR = "alpacasoft.enlargecorrectimage";

    /**
     * Gives every test a fresh directory; out is its RestoredPhotos subfolder.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File out;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // coldStart gets this test's own temporary root and an empty list before any file or row
        // is written.
        AppHost.coldStart(tmp.getRoot(), new ArrayList<>());
        // Every seeded file goes here, and the delete test checks for the deleted file here.
        out = new File(tmp.getRoot(), "RestoredPhotos");
        app = RuntimeEnvironment.getApplication();
        AppHost.failMissingApps();
    }

    // Images of two months under two month headers, with sizes and thumbnails.
    @Test
    public void listShowsMonthHeadersAndImageSizes() throws Exception {
        restored("may.jpg", 400, 320, 2024, Calendar.MAY, 10);
        restored("march.png", 320, 480, 2024, Calendar.MARCH, 3);
        // A row the provider holds without sizes: the file's own are shown
        row(AppHost.write(out, "nosize.jpg", AppHost.picture(360, 330, false)), millis(2024, Calendar.MARCH, 1), 0, 0);
        RestoredActivity act = open();
        // Two month headers plus three images give 5 cells, newest first: May header, may.jpg, Mar
        // header, march.png (3 March), nosize.jpg (1 March).
        assertEquals(5, act.adapter.getCount());
        assertHeader(act, 0, "2024", "May");
        assertImage(act, 1, "400 x 320");
        assertHeader(act, 2, "2024", "Mar");
        assertImage(act, 3, "320 x 480");
        // That row was stored with width and height 0, yet 360 x 330 from the written picture is
        // shown.
        assertImage(act, 4, "360 x 330");
    }

    // A tap shows the image with its size, date and name; Back closes it.
    @Test
    public void tapShowsTheDetailAndBackClosesIt() throws Exception {
        restored("may.jpg", 400, 320, 2024, Calendar.MAY, 10);
        RestoredActivity act = open();
        // Position 1, because position 0 is the May header.
        select(act, 1);
        assertNotNull(((ImageView) act.findViewById(R.id.img_select)).getDrawable());
        assertEquals("400 x 320", AppHost.text(act, R.id.txt_selectBtmSize));
        assertFalse(AppHost.text(act, R.id.txt_selectBtmDate).isEmpty());
        assertEquals("may.jpg", AppHost.text(act, R.id.txt_selectHeader));
        // The key event goes straight to onKeyDown and not through view dispatch; with the detail
        // open it only hides the panel.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, act.findViewById(R.id.lnr_select).getVisibility());
        assertFalse(act.isFinishing());
    }

    // A rotated image that does not decode (no extension) still opens its detail.
    @Test
    public void undecodedRotatedImageStillShowsItsDetail() throws Exception {
        // The name has no extension, and the EXIF orientation written next marks it as turned by
        // 90 degrees.
        File file = AppHost.write(out, "turned", AppHost.picture(400, 320, false));
        AppHost.exif(file, ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        row(file, millis(2024, Calendar.MAY, 10), 400, 320);
        RestoredActivity act = open();
        select(act, 1);
        // The header shows the bare file name as stored in the row's path.
        assertEquals("turned", AppHost.text(act, R.id.txt_selectHeader));
    }

    // The confirmed delete removes the row and the file, and the list reloads without them.
    @Test
    public void deleteRemovesTheRowAndTheFileAndReloads() throws Exception {
        restored("may.jpg", 400, 320, 2024, Calendar.MAY, 10);
        restored("march.jpg", 400, 320, 2024, Calendar.MARCH, 3);
        RestoredActivity act = open();
        // Cells are May header, may.jpg, Mar header, march.jpg, so position 3 picks march.jpg.
        select(act, 3);
        // onClickDelete only shows the confirmation panel; onClickDeleteDone is what removes the
        // image.
        act.onClickDelete(null);
        assertEquals(View.VISIBLE, act.findViewById(R.id.lnr_delete).getVisibility());
        act.onClickDeleteDone(null);
        assertEquals(View.GONE, act.findViewById(R.id.lnr_select).getVisibility());
        // Waited for, since the count changes only after the reload; 2 is the May header plus
        // may.jpg, because the March header goes with its only image.
        assertTrue(AppHost.runUntil(() -> act.adapter.getCount() == 2));
        assertFalse(new File(out, "march.jpg").exists());
        assertEquals(1, rows());
        assertImage(act, 1, "400 x 320");
    }

    // Deleting the last restored image leaves an empty list, not stale cells.
    @Test
    public void deletingTheLastImageEmptiesTheList() throws Exception {
        restored("may.jpg", 400, 320, 2024, Calendar.MAY, 10);
        RestoredActivity act = open();
        // The reload is detected by a new adapter object, so the old one is kept for comparison.
        RestoredAdapter before = act.adapter;
        select(act, 1);
        // Called without onClickDelete first, which shows the confirm step is not required by
        // onClickDeleteDone itself.
        act.onClickDeleteDone(null);
        assertTrue(AppHost.runUntil(() -> act.adapter != before));
        assertEquals(0, rows());
        assertEquals(0, act.adapter.getCount());
    }

    // The editors get the image's MediaStore uri; the date editor's change shows on return.
    @Test
    public void editorsGetTheImageUriAndTheNewDateShowsOnReturn() throws Exception {
        Uri uri = restored("may.jpg", 400, 320, 2024, Calendar.MAY, 10);
        // insert returns the row's item uri, which is the value the editor intents must carry as
        // EXTRA_STREAM.
        assertTrue(uri.toString().matches("content://media/external/images/media/\\d+"));
        installEditor(DATE_EDITOR);
        installEditor(SIZE_EDITOR);
        // The controller is kept so the test can pause and resume the activity as if coming back
        // from an editor.
        ActivityController<RestoredActivity> controller = Robolectric.buildActivity(RestoredActivity.class).setup();
        RestoredActivity act = loaded(controller.get());
        select(act, 1);
        act.onClickSize(null);
        assertEditor(shadowOf(act).getNextStartedActivity(), SIZE_EDITOR, uri);
        // Returning from the size editor between the two launches, so the date click starts from a
        // resumed activity.
        controller.pause().resume();
        act.onClickDate(null);
        assertEditor(shadowOf(act).getNextStartedActivity(), DATE_EDITOR, uri);

        String date = AppHost.text(act, R.id.txt_selectBtmDate);
        ContentValues values = new ContentValues();
        // Noon on 5 January 2023 minus 210 minutes is 08:30:00 local time, which the detail must
        // show after the return.
        values.put(MediaStore.Images.Media.DATE_TAKEN, millis(2023, Calendar.JANUARY, 5) - 210 * 60000L);
        // Updates the provider row the same way the date editor would on a device.
        app.getContentResolver().update(uri, values, null, null);
        controller.pause().resume();
        assertNotEquals(date, AppHost.text(act, R.id.txt_selectBtmDate));
        assertTrue(AppHost.text(act, R.id.txt_selectBtmDate).endsWith("08:30:00"));
        // month returns null while the grid is being rebuilt, so the wait tolerates a missing cell
        // until the Jan header appears at 0.
        assertTrue(AppHost.runUntil(() -> act.adapter != null && "Jan".equals(month(act, 0))));
    }

    // A missing editor app sends the user to its store page through a chooser.
    @Test
    public void missingEditorsOpenTheStoreChooser() throws Exception {
        restored("may.jpg", 400, 320, 2024, Calendar.MAY, 10);
        RestoredActivity act = open();
        select(act, 1);
        act.onClickSize(null);
        assertStore(shadowOf(act).getNextStartedActivity(), SIZE_EDITOR);
        act.onClickDate(null);
        assertStore(shadowOf(act).getNextStartedActivity(), DATE_EDITOR);
        // Neither return flag is set when the store chooser was started instead of an editor.
        assertFalse(RestoredActivity.sizeEditorReturned || RestoredActivity.dateEditorReturned);
    }

    // Back from the size editor the list reloads only once its copy (same name, taken up to 8 ms later) is in.
    @Test
    public void sizeEditorReturnReloadsOnlyForItsCopy() throws Exception {
        restored("may.jpg", 400, 320, 2024, Calendar.MAY, 10);
        installEditor(SIZE_EDITOR);
        ActivityController<RestoredActivity> controller = Robolectric.buildActivity(RestoredActivity.class).setup();
        RestoredActivity act = loaded(controller.get());
        select(act, 1);
        // The copy rows below are timed relative to this selected item's date taken.
        long taken = act.selected.dateTaken;
        RestoredAdapter before = act.adapter;
        act.onClickSize(null);
        // Only a row is added, with no file, 9 ms after the original, just outside the 8 ms
        // window.
        row(new File(out, "may_other.jpg"), taken + 9, 800, 640);
        controller.pause().resume();
        // Runs pending work before the check, so a reload, had one started, would already have
        // replaced the adapter.
        AppHost.idle();
        assertSame(before, act.adapter);
        // Clicked again so the activity expects another return from the size editor.
        act.onClickSize(null);
        row(new File(out, "may_large.jpg"), taken + 8, 800, 640);
        controller.pause().resume();
        // 4 cells: one May header plus may.jpg, may_other.jpg and may_large.jpg, since every row
        // is in May 2024.
        assertTrue(AppHost.runUntil(() -> act.adapter != before && act.adapter.getCount() == 4));
    }

    /** A restored file with its MediaStore row, as RestoreTask makes them on a device. */
    private Uri restored(String name, int w, int h, int year, int month, int day) throws Exception {
        // The picture is a PNG only when the name ends in .png, and the same w and h go into both
        // the file and the row.
        return row(AppHost.write(out, name, AppHost.picture(w, h, name.endsWith(".png"))), millis(year, month, day), w, h);
    }

    /**
     * Writes only path, date taken and sizes; the file need not exist, and the returned uri is the
     * new row's item uri.
     */
    private Uri row(File file, long taken, int w, int h) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        values.put(MediaStore.Images.Media.WIDTH, w);
        values.put(MediaStore.Images.Media.HEIGHT, h);
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static long millis(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // Always noon local time with milliseconds cleared, so rows differ by whole days and the
        // 210-minute shift lands on 08:30; month is Calendar's 0-based constant.
        cal.set(year, month, day, 12, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Counts every row under the external images uri, with no selection.
     */
    private int rows() {
        return app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount();
    }

    /** The editor app installed, its activity taking images sent to it, as on a device. */
    private void installEditor(String pkg) throws Exception {
        ComponentName name = new ComponentName(pkg, pkg + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        // Implicit intents passed to startActivity are matched as having CATEGORY_DEFAULT, so the
        // filter must declare it to be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers the activity and its SEND image filter with Robolectric's package manager, so
        // lookups for this package succeed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    /**
     * setup takes the activity through create, start and resume before the wait for the loaded
     * grid.
     */
    private static RestoredActivity open() {
        return loaded(Robolectric.buildActivity(RestoredActivity.class).setup().get());
    }

    private static RestoredActivity loaded(RestoredActivity act) {
        // cell reads grid children by index, which equals the adapter position only once every
        // item is laid out, hence this wait.
        assertTrue(AppHost.runUntil(() -> act.adapter != null
                && act.gridView.getChildCount() == act.adapter.getCount()));
        return act;
    }

    private static void select(RestoredActivity act, int position) {
        // The item id passed is the position itself.
        act.gridView.performItemClick(cell(act, position), position, position);
        assertTrue(AppHost.runUntil(() -> act.findViewById(R.id.lnr_select).getVisibility() == View.VISIBLE));
    }

    private static View cell(RestoredActivity act, int position) {
        return act.gridView.getChildAt(position);
    }

    private static void assertHeader(RestoredActivity act, int position, String year, String month) {
        // A header is marked both in the item list and by its visible date block.
        assertTrue(act.items.get(position).isHeader);
        assertEquals(View.VISIBLE, cell(act, position).findViewById(R.id.lnr_date).getVisibility());
        assertEquals(year, ((TextView) cell(act, position).findViewById(R.id.txt_year)).getText().toString());
        assertEquals(month, month(act, position));
    }

    private static String month(RestoredActivity act, int position) {
        View cell = cell(act, position);
        return cell == null ? null : ((TextView) cell.findViewById(R.id.txt_month)).getText().toString();
    }

    private static void assertImage(RestoredActivity act, int position, String size) {
        View cell = cell(act, position);
        assertFalse(act.items.get(position).isHeader);
        // Image cells hide the date block that header cells show.
        assertEquals(View.GONE, cell.findViewById(R.id.lnr_date).getVisibility());
        assertEquals(size, ((TextView) cell.findViewById(R.id.txt_btmSize)).getText().toString());
        ImageView thumb = cell.findViewById(R.id.img_thumbnail);
        // This host decodes the provider's thumbnails
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertNotNull(thumb.getDrawable());
    }

    /**
     * The intent must be explicit for the editor package, carrying the row's uri as its stream.
     */
    private static void assertEditor(Intent intent, String pkg, Uri uri) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(pkg, intent.getComponent().getPackageName());
        assertEquals(uri, intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The chooser wraps an ACTION_VIEW intent whose data is the store details page with the
     * package as its id.
     */
    private static void assertStore(Intent chooser, String pkg) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, view.getDataString());
    }
}
