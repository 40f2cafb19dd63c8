/*
 * Shows a paged two-column grid of recoverable images and lets the user select, restore or delete
 * them. The list comes from FolderActivity: one folder's items when the folder_pos extra is set,
 * or the filtered list when it is -1. Pages of qty items are indexed from page 0 to pageTotal.
 * Each page is loaded by a PageLoadTask into a fixed pool of ImageSlot objects, whose old
 * thumbnails reloadPage recycles first. The ready flag gates work: while it is false, paging only
 * records needsRefresh and needsReload, and the select, restore and confirmed-delete handlers show
 * the red progress bar instead of the yellow one rather than acting.
 */
package com.belvilix.photorecovery.restoreimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class ImgActivity extends Activity implements ActionHost {

    /**
     * Half the display width less 40 pixels, set in onCreate; for example, a 1080-pixel display
     * gives (1080 - 40) / 2 = 520.
     */
    int cellWidth;
    /**
     * Items per page, from the qty extra with 100 as default; it also sizes the slot pool and the
     * page ranges.
     */
    int qty;
    /**
     * page is the zero-based current page; pageTotal is the index of the last page, not the page
     * count.
     */
    int page = 0, pageTotal = 0;
    /**
     * Target short-side size in pixels for thumbnails, from the quality extra (default 120);
     * decodeThumbnail divides by it.
     */
    int quality;
    int[] colors = new int[] { Color.WHITE, 0xFFFFFFDD, 0xFFFFFF88, Color.YELLOW };
    int folderPos;
    /**
     * Number of selected items, kept in step with each ImageItem.selected flag by the select-all
     * and deselect-all handlers and shown in sizeText.
     */
    int selectedCount;
    int totalCount;
    ProgressBar yellowBar, redBar;
    String restorePath;
    ArrayList items;
    /**
     * Pool of qty + 2 ImageSlot objects, created once in onCreate and reused for every page.
     */
    ArrayList slots = new ArrayList();
    ImageAdapter adapter;
    TextView sizeText;
    String[] sizeNames;
    GridView gridView = null;
    /**
     * While ready is false, a page change asked for is recorded in needsRefresh and needsReload
     * instead of starting a load.
     */
    boolean ready = true, needsRefresh = false, needsReload = false;
    int extraCount;
    protected Animation openAnim, backAnim;
    private ImageView leftArrow, rightArrow;
    int[] shineDrawables = new int[]{R.drawable.shine_w, R.drawable.shine1, R.drawable.shine2, R.drawable.shine3};

    /**
     * Decodes an item at reduced size in RGB_565, choosing inSampleSize as the power of two
     * nearest to the short side divided by quality. With width 1000, height 800 and quality 120,
     * scale is floor(6.67) = 6. The loop sets 2, then 4, and stops with sHalf at 8; the tie |8-6|
     * = |4-6| keeps 4. For scale 2 or less the loop never runs: scale 2 then gets 2 from the check
     * below, while 0 or 1 leave inSampleSize at its default.
     */
    final Bitmap decodeThumbnail(ImageItem item) throws IOException {
        int scale = (int) Math.floor((item.width < item.height ? (float) item.width : item.height) / quality);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int sHalf;
        for (sHalf = 2; sHalf < scale; sHalf *= 2) {
            options.inSampleSize = sHalf;
        }
        // pick whichever power of two lies closer to the wanted scale
        if (Math.abs(sHalf - scale) < Math.abs(options.inSampleSize - scale)) {
            options.inSampleSize = sHalf;
        }
        Bitmap bMap;

        // Reencode items are decoded from the byte array FileBytes returns; when that array is
        // null, the result is null.
        if (item.reencode) {
            byte[] decodedData = FileBytes.readFileBytes(new File(item.filePath));
            bMap = decodedData == null ? null : BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length, options);
        } else {
            // An IOException from opening the file propagates to the caller; the stream is closed
            // after a normal decode.
            InputStream in = new FileInputStream(new File(item.filePath));
            bMap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        }

        return bMap;
    }

    /**
     * Starts a load for the current page, or defers it while ready is false. Arrows are dimmed to
     * alpha 64 at the first and last page. On Honeycomb and later, each slot's thumbnail is
     * recycled and its name and label cleared before the new PageLoadTask runs.
     */
    final void reloadPage() {
        if (!ready) {
            needsRefresh = true;
            needsReload = true;
        } else {
            leftArrow.setAlpha(page > 0 ? 255 : 64);
            rightArrow.setAlpha(page < pageTotal ? 255 : 64);
            for (Object o : slots) {
                ImageSlot slot = (ImageSlot) o;
                if (slot.thumbnail != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            slot.thumbnail.recycle();
                            slot.thumbnail = null;
                            slot.fileName = null;
                            slot.label = null;
                        }
                    } catch (RuntimeException re) {
                        re.printStackTrace();
                    }
                }
            }
            PageLoadTask loadImages = new PageLoadTask(this);
            // On Honeycomb and later, the thread-pool executor lets this task run alongside other
            // AsyncTasks rather than queuing behind them on the serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadImages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadImages.execute();
            }
        }
    }

    public void onClickCloseDelete(View v) {
        findViewById(R.id.lnr_delete).setVisibility(View.GONE);
    }

    public void onClickCloseDelete2(View v) {
        findViewById(R.id.lnr_delete2).setVisibility(View.GONE);
    }

    public void onClickCloseDeleteSd(View v) {
        findViewById(R.id.lnr_deleteSd).setVisibility(View.GONE);
    }

    /**
     * Opens the first delete dialog with its backdrop and panel animations; the choice made in it
     * leads to onClickDeleteDone.
     */
    public void onClickDeleteBtn(View v) {
        findViewById(R.id.lnr_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.lnr_delete).startAnimation(backAnim);
        findViewById(R.id.rlt_deleteAnim).startAnimation(openAnim);
    }

    /**
     * With the is_sdcard extra set, this shows the SD-card dialog without checking the selection.
     * Otherwise it needs at least one selected item and puts selectedCount into the confirmation
     * text before swapping dialogs.
     */
    public void onClickDeleteDone(View v) {
        if (getIntent().getBooleanExtra("is_sdcard", false)) {
            findViewById(R.id.lnr_deleteSd).setVisibility(View.VISIBLE);
            findViewById(R.id.lnr_deleteSd).startAnimation(backAnim);
            findViewById(R.id.rlt_deleteSdAnim).startAnimation(openAnim);
            findViewById(R.id.lnr_delete).setVisibility(View.GONE);
        } else {
            if (selectedCount <= 0) {
                Toast.makeText(this, getString(R.string.select_images), Toast.LENGTH_SHORT).show();
            } else {
                TextView t2 = (TextView) findViewById(R.id.txt_deleteMsg2);
                t2.setText(getString(R.string.completely_delete_select, selectedCount));
                findViewById(R.id.lnr_delete2).setVisibility(View.VISIBLE);
                findViewById(R.id.lnr_delete2).startAnimation(backAnim);
                findViewById(R.id.rlt_deleteAnim2).startAnimation(openAnim);
                findViewById(R.id.lnr_delete).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Confirmed deletion runs a DeleteTask and hides the confirmation. While ready is false it
     * only switches to the red progress bar and leaves the dialog open.
     */
    public void onClickDeleteDone2(View v) {
        if (!ready) {
            yellowBar.setVisibility(View.GONE);
            redBar.setVisibility(View.VISIBLE);
        } else {
            DeleteTask deleteImages = new DeleteTask(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                deleteImages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                deleteImages.execute();
            }
            findViewById(R.id.lnr_delete2).setVisibility(View.GONE);
        }
    }

    /**
     * Clears selection only on the current page, from index page * qty up to page * qty + qty - 1,
     * bounded by the list size. selectedCount drops once per item that was selected, so the total
     * stays correct across pages.
     */
    public void onClickDeselectAll(View v) {
        if (!ready) {
            yellowBar.setVisibility(View.GONE);
            redBar.setVisibility(View.VISIBLE);
        } else {
            for (int i = page * qty; i < items.size() && i < page * qty + qty; i++) {
                if (((ImageItem) items.get(i)).selected) {
                    ((ImageItem) items.get(i)).selected = false;
                    selectedCount--;
                }
            }
            adapter.notifyDataSetChanged();
            sizeText.setText(getString(R.string.restore_start, selectedCount));
        }
    }

    /**
     * Moves forward only while page is below pageTotal; on the last page nothing happens.
     */
    public void onClickNext(View v) {
        if (page < pageTotal) {
            page++;
            reloadPage();
        }
    }

    /**
     * Builds one dialog entry per page with its 1-based number and item range; with qty 100 the
     * first entries read 1 to 100 and 101 to 200. The last entry ends at totalCount instead of a
     * full page, and PageSelectListener handles the pick.
     */
    public void onClickPage(View view) {
        String[] pageStrings = new String[pageTotal + 1];
        for (int i = 0; i < pageTotal; i++) {
            pageStrings[i] = getString(R.string.pager, i + 1) + " " + getString(R.string.qty_now, (qty * i + 1), (i + 1) * qty);
        }
        // Last page range; e.g. totalCount 250, qty 100 gives pageTotal 2 and a range of 201 to
        // 250.
        pageStrings[pageTotal] = getString(R.string.pager, pageTotal + 1) + " "
                + getString(R.string.qty_now, pageTotal * qty + 1,
                totalCount);
        AlertDialog.Builder pageDialog = new AlertDialog.Builder(this);
        pageDialog.setItems(pageStrings, new PageSelectListener(this));
        pageDialog.show();
    }

    public void onClickPre(View v) {
        if (page > 0) {
            page--;
            reloadPage();
        }
    }

    /**
     * The selection check comes before the busy check, so with nothing selected only the toast
     * appears and the bars are not touched.
     */
    public void onClickRestore(View v) {
        if (selectedCount <= 0) {
            Toast.makeText(this, getString(R.string.select_images), Toast.LENGTH_SHORT).show();
        } else {
            if (!ready) {
                yellowBar.setVisibility(View.GONE);
                redBar.setVisibility(View.VISIBLE);
            } else {
                RestoreTask restoreImages = new RestoreTask(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    restoreImages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    restoreImages.execute();
                }
            }
        }
    }

    /**
     * Selects every unselected item on the current page only; for example, page 1 with qty 100
     * covers indices 100 to 199. selectedCount rises once per newly selected item.
     */
    public void onClickSelectAll(View v) {
        if (!ready) {
            yellowBar.setVisibility(View.GONE);
            redBar.setVisibility(View.VISIBLE);
        } else {
            for (int i = page * qty; i < items.size() && i < page * qty + qty; i++) {
                if (!((ImageItem) items.get(i)).selected) {
                    ((ImageItem) items.get(i)).selected = true;
                    selectedCount++;
                }
            }
            adapter.notifyDataSetChanged();
            sizeText.setText(getString(R.string.restore_start, selectedCount));
        }
    }

    /**
     * Reads the quality, qty and folder_pos extras, picks the item list, sets up the grid and
     * arrows, creates the slot pool and starts the first page load. If folder_pos is set and
     * FolderActivity.folderItems is null, the activity finishes right after filling the path text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
        if (!FolderActivity.reviewDisabled) {
        }

        backAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_back);
        openAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_open);

        // Stores EXCEPTION as true with a synchronous commit before the rest of setup runs.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("EXCEPTION", true);
        edit.commit();

        cellWidth = (((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - 40) / 2;
        sizeNames = getResources().getStringArray(R.array.img_size);
        sizeText = (TextView) findViewById(R.id.txt_sizeBtn);
        sizeText.setText(getString(R.string.restore_start, 0));
        // Restore target: the external storage root joined with the restore_path string.
        restorePath = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.restore_path);
        quality = getIntent().getIntExtra("quality", 120);
        qty = getIntent().getIntExtra("qty", 100);
        folderPos = getIntent().getIntExtra("folder_pos", -1);
        if (folderPos > -1) {
            TextView t = (TextView) findViewById(R.id.txt_path);
            t.setText(getIntent().getStringExtra("print_path"));
            if (FolderActivity.folderItems == null) {
                finish();
                return;
            }
            items = FolderActivity.folderItems.get(folderPos).collectItems();
        } else {
            findViewById(R.id.lnr_path).setVisibility(View.GONE);
            findViewById(R.id.lnr_star).setVisibility(View.VISIBLE);
            items = FolderActivity.getFilteredItems();
        }
        // An empty list gives totalCount 0 and pageTotal (0 - 1) / qty, which Java truncates to 0.
        // The result is a single empty page with the right arrow dimmed.
        totalCount = items.size();
        TextView txtCntAll = (TextView) findViewById(R.id.txt_cntAll);
        txtCntAll.setText(getString(R.string.qty_all, totalCount));
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setNumColumns(2);
        adapter = new ImageAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new PageItemClickListener(this));
        yellowBar = (ProgressBar) findViewById(R.id.prgBarYellow);
        redBar = (ProgressBar) findViewById(R.id.prgBarRed);
        // Last page index; exactly 200 items with qty 100 gives 1.
        pageTotal = (totalCount - 1) / qty;
        leftArrow = (ImageView) findViewById(R.id.img_left);
        leftArrow.setAlpha(64);
        rightArrow = (ImageView) findViewById(R.id.img_right);
        rightArrow.setAlpha(page < pageTotal ? 255 : 64);
        // Creates qty + 2 slots, so 102 for the default qty of 100.
        for (int i = 0; i < qty + 2; i++) {
            ImageSlot slot = new ImageSlot();
            slots.add(slot);
        }
        PageLoadTask loadImages = new PageLoadTask(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadImages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadImages.execute();
        }
        System.gc();
    }

    /**
     * Clears the selected flag on every item in the list and recycles each slot thumbnail, here
     * without the SDK check used in reloadPage.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (items != null) {
            for (Iterator<ImageItem> iterator = items.iterator(); iterator.hasNext(); ) {
                iterator.next().selected = false;
            }
        }
        for (Object o : slots) {
            ImageSlot slot = (ImageSlot) o;
            if (slot.thumbnail != null) {
                try {
                    slot.thumbnail.recycle();
                    slot.thumbnail = null;
                    slot.label = null;
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }
        }
        System.gc();
    }

    /**
     * Back is always consumed. It is ignored while the progress overlay is visible; otherwise it
     * closes the first open dialog in the order delete, SD delete, confirmation, and finishes only
     * when none is open. Other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            if (findViewById(R.id.rlt_prgBar).getVisibility() == View.VISIBLE) {
                return ret;
            }
            if (findViewById(R.id.lnr_delete).getVisibility() == View.VISIBLE) {
                onClickCloseDelete(null);
            } else if (findViewById(R.id.lnr_deleteSd).getVisibility() == View.VISIBLE) {
                onClickCloseDeleteSd(null);
            } else if (findViewById(R.id.lnr_delete2).getVisibility() == View.VISIBLE) {
                onClickCloseDelete2(null);
            } else {
                finish();
            }
        }
        return ret;
    }
}
