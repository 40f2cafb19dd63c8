/*
 * The constructor shows the progress panel, sized to selectedCount. The background pass writes
 * each selected item's bytes into restorePath under a readable, unused name; the bytes come
 * through FileBytes when reencode is set. It then inserts a MediaStore row with the file's path,
 * date and size. Each item, restored or failed, advances the progress. At the end the panel hides
 * and RestoredActivity opens with the count actually restored.
 */
package com.belvilix.photorecovery.restoreimage;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Copies the selected images into the restore folder under names that are not hidden, makes
 * each known to MediaStore, then opens the restored gallery.
 */
class RestoreTask extends AsyncTask<Void, Void, Void> {
    final ImgActivity activity;
    private ProgressBar progressBar;
    private TextView countText, percentText;
    private int progress = 0, max, restored = 0;

    RestoreTask(ImgActivity activity) {
        this.activity = activity;
        activity.findViewById(R.id.rlt_prgBar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.rlt_prgBar).startAnimation(activity.backAnim);
        activity.findViewById(R.id.lnr_prgBarAnim).startAnimation(activity.openAnim);
        // The bar's maximum is the selection count. The loop advances it once per selected item,
        // so the bar ends full even when some copies fail.
        max = activity.selectedCount;
        progressBar = (ProgressBar) activity.findViewById(R.id.prgBar);
        progressBar.setMax(max);
        progressBar.setProgress(0);
        ((TextView) activity.findViewById(R.id.txt_max)).setText("/" + max);
        percentText = (TextView) activity.findViewById(R.id.txt_per);
        percentText.setText("0%");
        countText = (TextView) activity.findViewById(R.id.txt_prg);
        countText.setText("0");
    }

    @Override
    protected Void doInBackground(Void... params) {
        File dir = new File(activity.restorePath);
        dir.mkdirs();
        for (Object o : activity.items) {
            ImageItem item = (ImageItem) o;
            if (!item.selected) {
                continue;
            }
            try {
                byte[] data = item.reencode ? FileBytes.readFileBytes(new File(item.filePath)) : readAll(item.filePath);
                // No leading dot and an image extension, so the gallery shows it
                String name = new File(item.filePath).getName().replaceFirst("^\\.+", "").replaceFirst("(?i)\\.tec$", "");
                if (!name.matches("(?i).*\\.(jpe?g|png)$")) {
                    // The extension comes from the content
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // Only the bounds are decoded. If the bytes cannot be decoded, outMimeType is
                    // null and the name gets .jpg.
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    name += "image/png".equals(options.outMimeType) ? ".png" : ".jpg";
                }
                File out = new File(dir, name);
                // A taken name gets a numeric prefix until it is free: "a.png", then "1_a.png",
                // then "2_a.png".
                for (int n = 1; out.exists(); n++) {
                    out = new File(dir, n + "_" + name);
                }
                OutputStream os = new FileOutputStream(out);
                os.write(data);
                os.close();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, out.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, item.modified);
                values.put(MediaStore.Images.Media.WIDTH, item.width);
                values.put(MediaStore.Images.Media.HEIGHT, item.height);
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                restored++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            progress++;
            publishProgress();
        }
        return null;
    }

    private static byte[] readAll(String path) throws java.io.IOException {
        RandomAccessFile in = new RandomAccessFile(path, "r");
        // Reads the whole file into memory, with its length cast to int.
        byte[] data = new byte[(int) in.length()];
        in.readFully(data);
        in.close();
        return data;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        progressBar.setProgress(progress);
        countText.setText(progress + "");
        // The percent uses integer division: 3 of 8 done gives 300 / 8 = 37%.
        percentText.setText(progress * 100 / max + "%");
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.findViewById(R.id.rlt_prgBar).setVisibility(View.GONE);
        // The count reaches RestoredActivity through its static field, which is set before the
        // activity starts.
        RestoredActivity.restoreCount = restored;
        activity.startActivity(new Intent(activity, RestoredActivity.class));
    }
}
