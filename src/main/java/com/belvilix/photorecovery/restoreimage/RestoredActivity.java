/*
 * Shows restored images in a four-column grid, filled by a MediaLoadTask that each loadImages call
 * starts on a fresh items list. With selected set, showSelected decodes that image scaled to
 * roughly 720 pixels, rotates it when needed and shows its size, date and name in a panel. From
 * the panel the item can be deleted through MediaStore, or its content URI handed to an external
 * size or date editor. Static flags record that hand-off, so onResume can re-query MediaStore and
 * reload the grid when the user comes back.
 */
package com.belvilix.photorecovery.restoreimage;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;

import xavier.lib.XavierAPI;

public class RestoredActivity extends Activity implements ActionHost {

    /**
     * Set once the size editor has been started and cleared in onResume, which then runs
     * queryMatchingDate; being static, it outlives this instance.
     */
    public static boolean sizeEditorReturned = false;
    /**
     * Date-editor counterpart of sizeEditorReturned; onResume answers it with refreshDate.
     */
    public static boolean dateEditorReturned = false;
    /**
     * A value above zero makes onCreate show the restore_finish text with this count, then sets it
     * to -2 so the message does not show again; -1 is the initial value.
     */
    public static int restoreCount = -1;
    int itemCount;
    GridView gridView = null;
    ArrayList<MediaItem> items;
    /**
     * Item that the select panel, delete and editor actions work on; each of them dereferences it,
     * so it must be set first.
     */
    MediaItem selected = null;
    RestoredFile[] sections;
    RestoredAdapter adapter;
    /**
     * Overwritten in onCreate with a quarter of the display width less 3; for example, 1080 / 4 -
     * 3 = 267.
     */
    int columnWidth = 89;
    Animation showAnim;
    Animation hideAnim;
    /**
     * Set in onCreate from the locale's date order: yyyy/MM when year comes first, MM/yyyy when
     * day comes first.
     */
    String dateFormatPattern = "MM/yyyy";
    private DateFormat dateFormat;
    /**
     * True when an E follows the date field in the locale order, or when format setup threw; the
     * date line then omits the appended kk:mm:ss time.
     */
    private boolean dateFormatFallback;
    private Handler handler = new Handler();
    /**
     * Posted 700 ms after onCreate fills in the restore message.
     */
    private final Runnable hideMessageTask = new RestoreMessageRunnable(this);

    /**
     * A first pass reads only the bounds; the second decode uses inSampleSize floor(longer side /
     * 720) when that exceeds 1. A 4000 x 3000 image gives floor(5.56) = 5, while anything under
     * 1440 pixels on its long side decodes at full size. Files ending in .jpg or .jpeg decode as
     * RGB_565, others as ARGB_4444. The extension is taken from selected.path, and a path without
     * a dot throws in substring; any exception is logged and yields null.
     */
    private Bitmap decodeFile(File file) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream in = new FileInputStream(file);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            float w = options.outWidth >= options.outHeight ? options.outWidth : options.outHeight;
            int scale = (int) Math.floor(w / 720.0f);
            in.close();

            int dot = selected.path.lastIndexOf(".");
            String ext = selected.path.substring(dot).toLowerCase();
            in = new FileInputStream(file);
            options = new BitmapFactory.Options();
            options.inPreferredConfig = ext.equals(".jpeg") || ext.equals(".jpg") ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_4444;
            if (scale > 1) {
                options.inSampleSize = scale;
            }
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Replaces items with a new empty list before starting the task.
     */
    private void loadImages() {
        items = new ArrayList();
        MediaLoadTask task = new MediaLoadTask(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Runs after the size editor returns. It looks for MediaStore images whose path starts with
     * the selected path minus its extension and whose DATE_TAKEN lies strictly between dateTaken
     * and dateTaken + 9, newest first; dateTaken 1000 matches 1001 to 1008. Only a match reloads
     * the grid; the cursor is closed either way.
     */
    private void queryMatchingDate() {
        Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String base = selected.path.substring(0, selected.path.lastIndexOf("."));
        Cursor cur = getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATE_TAKEN},
                MediaStore.Images.Media.DATA + " like ? AND "
                        + MediaStore.Images.Media.DATE_TAKEN + " > ? AND "
                        + MediaStore.Images.Media.DATE_TAKEN + " < ?",
                new String[]{base + "%", String.valueOf(selected.dateTaken), String.valueOf(selected.dateTaken + 9)},
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cur.moveToFirst()) {
            loadImages();
        }
        cur.close();
    }

    /**
     * Runs after the date editor returns. It re-reads DATE_TAKEN for the selected id and only when
     * it changed stores it on selected, rewrites the date line and reloads the grid.
     */
    private void refreshDate() {
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selected.id);
        Cursor cur = getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATE_TAKEN}, null, null, null);
        if (cur.moveToFirst()) {
            long dateTaken = cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
            if (dateTaken != selected.dateTaken) {
                selected.dateTaken = dateTaken;
                items.set(items.indexOf(selected), selected);
                TextView txtBtmDate = (TextView) findViewById(R.id.txt_selectBtmDate);

                txtBtmDate.setText(dateFormat.format(Long.valueOf(selected.dateTaken)) + (dateFormatFallback ? "" : " " + android.text.format.DateFormat.format("kk:mm:ss", selected.dateTaken)));
                loadImages();
            }
        }
        cur.close();
    }

    /**
     * Opens the select panel: decodes through decodeFile, rotates a copy when needed, then fills
     * in image, size, date and file name. A null bitmap still opens the panel, with an empty
     * image.
     */
    final void showSelected() {
        File file = new File(selected.path);
        Bitmap bMap = decodeFile(file);
        // A rotated copy is made when rotation is non-zero and the file decoded.
        if (selected.rotation != 0 && bMap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(selected.rotation);
            bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
        }
        findViewById(R.id.lnr_select).setVisibility(View.VISIBLE);
        findViewById(R.id.lnr_select).startAnimation(showAnim);
        findViewById(R.id.rlt_selectAnim).startAnimation(hideAnim);
        ImageView imageView = (ImageView) findViewById(R.id.img_select);
        imageView.setImageBitmap(bMap);
        TextView txtSize = (TextView) findViewById(R.id.txt_selectBtmSize);
        txtSize.setText(selected.width + " x " + selected.height);
        // The date line has its own try, so a formatting failure, such as dateFormat left null
        // after locale setup threw, does not stop the header text below.
        try {
            TextView txtBtmDate = (TextView) findViewById(R.id.txt_selectBtmDate);
            txtBtmDate.setText(dateFormat.format(Long.valueOf(selected.dateTaken)) + (dateFormatFallback ? "" : " " + android.text.format.DateFormat.format("kk:mm:ss", selected.dateTaken)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView txtSelect = (TextView) findViewById(R.id.txt_selectHeader);
        txtSelect.setText(file.getName());
    }

    /**
     * Opens the panel of other apps, using the same show and hide animations as the other dialogs.
     */
    public void onClickApp(View v) {
        findViewById(R.id.lnr_app).setVisibility(View.VISIBLE);
        findViewById(R.id.lnr_app).startAnimation(showAnim);
        findViewById(R.id.rlt_appAnim).startAnimation(hideAnim);
    }

    public void onClickAppClose(View v) {
        findViewById(R.id.lnr_app).setVisibility(View.GONE);
    }

    public void onClickCloseDelete(View v) {
        findViewById(R.id.lnr_delete).setVisibility(View.GONE);
    }

    public void onClickCloseRestoreMsg(View v) {
        findViewById(R.id.lnr_restoreMsg).setVisibility(View.GONE);
    }

    public void onClickCloseSelect(View v) {
        findViewById(R.id.lnr_select).setVisibility(View.GONE);
    }

    /**
     * Sends the selected image's content URI to the date editor app by explicit component.
     * dateEditorReturned is set only after startActivity returns, so onResume refreshes the date
     * on return. If starting throws, a chooser for the app's store listing opens instead.
     */
    public void onClickDate(View v) {
        try {
            Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selected.id);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setClassName("net.alpacasoft.imagedateeditor", "net.alpacasoft.imagedateeditor.MainActivity");
            startActivity(intent);
            dateEditorReturned = true;
        } catch (Exception e) {
            Uri url = Uri.parse("https://play.google.com/store/apps/details?id=net.alpacasoft.imagedateeditor");
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, url), getString(R.string.image_date_editor)));
        }
    }

    public void onClickDelete(View v) {
        findViewById(R.id.lnr_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.lnr_delete).startAnimation(showAnim);
        findViewById(R.id.rlt_deleteAnim).startAnimation(hideAnim);
    }

    /**
     * Deletes through MediaStore by the selected id, then closes both dialogs and reloads the grid
     * whether or not the delete succeeded; no row deleted counts as a failure.
     */
    public void onClickDeleteDone(View v) {
        try {
            Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selected.id);
            int rows = this.getContentResolver().delete(uri, null, null);
            Toast.makeText(this, getString(rows > 0 ? R.string.delete_success : R.string.delete_failed), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
        }

        findViewById(R.id.lnr_delete).setVisibility(View.GONE);
        findViewById(R.id.lnr_select).setVisibility(View.GONE);
        loadImages();
    }

    /**
     * Launches another app by explicit package and class, and falls back to a chooser for its
     * store listing if that throws; onClickImageDateEditor and onClickPrecisionRuler follow the
     * same pattern.
     */
    public void onClickEnlargeCorrectImage(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("alpacasoft.enlargecorrectimage", "alpacasoft.enlargecorrectimage.MainActivity");
            startActivity(intent);
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=alpacasoft.enlargecorrectimage");
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), getString(R.string.enlarge_correct_image)));
        }
    }

    public void onClickImageDateEditor(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("net.alpacasoft.imagedateeditor", "net.alpacasoft.imagedateeditor.MainActivity");
            startActivity(intent);
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=net.alpacasoft.imagedateeditor");
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), getString(R.string.image_date_editor)));
        }
    }

    public void onClickPrecisionRuler(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("alpacasoft.precisionruler", "alpacasoft.precisionruler.A");
            startActivity(intent);
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=alpacasoft.precisionruler");
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), getString(R.string.precision_ruler)));
        }
    }

    /**
     * Same as onClickDate but for the size editor; it sets sizeEditorReturned, so onResume runs
     * queryMatchingDate.
     */
    public void onClickSize(View v) {
        try {
            Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selected.id);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setClassName("alpacasoft.enlargecorrectimage", "alpacasoft.enlargecorrectimage.MainActivity");
            startActivity(intent);
            sizeEditorReturned = true;
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=alpacasoft.enlargecorrectimage");
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), getString(R.string.enlarge_correct_image)));
        }
    }

    /**
     * Sets up animations, the one-time restore message, the date format, the column width and the
     * grid listener, then starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restored);
        XavierAPI.showInterstitial(this);
        if (!FolderActivity.reviewDisabled) {
        }

        showAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_back);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_open);
        if (restoreCount > 0) {
            TextView txtRestoreMsg = (TextView) findViewById(R.id.txt_restoreMsg);
            txtRestoreMsg.setText(getString(R.string.restore_finish, restoreCount));
            restoreCount = -2;
            handler.postDelayed(hideMessageTask, 700);
        }
        // Walks the locale's date field order: the first y or d fixes dateFormatPattern, and an E
        // met after it switches to the default date-time instance. Order d, M, y gives MM/yyyy and
        // the locale date format, after which showSelected appends the time.
        try {
            dateFormatFallback = false;
            char[] format = android.text.format.DateFormat.getDateFormatOrder(this);
            boolean dateFound = false;
            for (char c : format) {
                if (dateFound) {
                    if ('E' == c) {
                        dateFormatFallback = true;
                        break;
                    }
                } else if ('y' == c) {
                    dateFormatPattern = "yyyy/MM";
                    dateFound = true;
                } else if ('d' == c) {
                    dateFormatPattern = "MM/yyyy";
                    dateFound = true;
                }
            }
            if (!dateFormatFallback) {
                dateFormat = android.text.format.DateFormat.getDateFormat(this);
            } else {
                dateFormat = DateFormat.getDateTimeInstance();
            }
        } catch (Exception e) {
            dateFormatFallback = true;
            e.printStackTrace();
        }
        columnWidth = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() / 4 - 3;
        TextView t = (TextView) findViewById(R.id.txt_path);
        t.setText(getString(R.string.restore_path));
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setNumColumns(4);
        gridView.setOnItemClickListener(new RestoredItemClickListener(this));
        loadImages();
    }

    /**
     * Back is always consumed. It closes the first visible panel in the order delete, restore
     * message, select, apps, and finishes the activity when none is open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            if (findViewById(R.id.lnr_delete).getVisibility() == View.VISIBLE) {
                onClickCloseDelete(null);
            } else if (findViewById(R.id.lnr_restoreMsg).getVisibility() == View.VISIBLE) {
                onClickCloseRestoreMsg(null);
            } else if (findViewById(R.id.lnr_select).getVisibility() == View.VISIBLE) {
                onClickCloseSelect(null);
            } else if (findViewById(R.id.lnr_app).getVisibility() == View.VISIBLE) {
                onClickAppClose(null);
            } else {
                finish();
            }
        }
        return ret;
    }

    /**
     * Each flag is cleared before its query runs, so one return from an editor triggers one
     * re-query; the size flag wins if both are set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sizeEditorReturned) {
            sizeEditorReturned = false;
            queryMatchingDate();
        } else if (dateEditorReturned) {
            dateEditorReturned = false;
            refreshDate();
        }
    }
}
