/*
 * Loads the restored-photos grid in the background. queryImages reads MediaStore images under the
 * restore folder, newest first. It fills activity.items with a month header before each change of
 * formatted date, and it records a RestoredFile section pointing at each run's first photo.
 * loadThumbnails then fetches micro thumbnails, rotates them by EXIF orientation, and publishes
 * every 50 items and once at the end. On the UI thread, the first publish builds the adapter, and
 * later publishes only refresh it. loaded must be true before any publish, because showResults
 * otherwise uses an adapter that was never created.
 */
package com.belvilix.photorecovery.restoreimage;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class MediaLoadTask extends AsyncTask<Void, Void, Void> {
    final RestoredActivity activity;
    private boolean loaded = false;
    
    public MediaLoadTask(RestoredActivity activity) {
        this.activity = activity;
    }
    
    private void queryImages() {
        // The trailing "%" in the LIKE argument matches every DATA path that starts with this
        // folder.
        String restorePath = Environment.getExternalStorageDirectory().getPath() + "/" + activity.getString(R.string.restore_path);
        Cursor imageCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT}, MediaStore.Images.Media.DATA + " like ?", new String[] {restorePath + "%"}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        
        // Flags a review prompt when there are more than 25 images and restoreCount is -2, or more
        // than 125 images in any case, unless REVIEW_FINISHED is stored. For example, 30 images
        // with restoreCount 5 set nothing.
        if (((imageCursor.getCount() > 25 && RestoredActivity.restoreCount == -2) 
                || imageCursor.getCount() > 125) 
                && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("REVIEW_FINISHED", false)) {
            FolderActivity.reviewPending = true;
        }
        
        // Raw list of RestoredFile sections. It is converted to an array after the loop.
        ArrayList sectionList = new ArrayList();
        if (imageCursor.moveToFirst()) {
            String lastDatePattern = null;
            
            while (true) {
                MediaItem item = new MediaItem(imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media._ID)), imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)), imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)), imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.WIDTH)), imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                
                try {
                    // Zero or negative dimensions from MediaStore are filled by a bounds-only
                    // decode, which reads the size without allocating pixels. If this fails, the
                    // cursor values remain.
                    if (item.width <= 0 || item.height <= 0) {
                        // Decode just to get dimensions
                        File file = new File(item.path);
                        InputStream in = new FileInputStream(file);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(in, null, options);
                        in.close();
                        item.width = options.outWidth;
                        item.height = options.outHeight;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Grouping follows activity.dateFormatPattern, while the header text is always
                // formatted as year and month.
                String datePattern = DateFormat.format(activity.dateFormatPattern, item.dateTaken).toString();
                
                // Starts a new section on the first row or whenever the formatted date differs
                // from the previous photo's.
                if (lastDatePattern == null || !lastDatePattern.equals(datePattern)) {
                    // The header's sectionIndex is the section count before adding, so header k
                    // points to sections[k].
                    activity.items.add(new MediaItem(DateFormat.format("yyyy", item.dateTaken).toString(), DateFormat.format("MMM", item.dateTaken).toString(), sectionList.size()));
                    // Position is the list size after the header is added, which is the index of
                    // the first photo. For example, two March photos and one February photo give
                    // [hdr, p, p, hdr, p] and positions 1 and 4.
                    sectionList.add(new RestoredFile(activity, activity.items.size(), datePattern));
                }
                
                activity.items.add(item);
                
                if (!imageCursor.moveToNext()) {
                    break;
                }
                
                // Updated only after moveToNext succeeds, because the loop has already exited on
                // the last row.
                lastDatePattern = datePattern;
            }
        }
        
        // Set with no photos too, so a list whose last photo was deleted shows empty.
        activity.sections = (RestoredFile[]) sectionList.toArray(new RestoredFile[0]);
        // RestoredAdapter.getCount returns this value, not the live list size.
        activity.itemCount = activity.items.size();
        
        imageCursor.close();
    }
    
    private void loadThumbnails() {
        ContentResolver cr = activity.getContentResolver();
        // The size is read once, after queryImages has finished adding.
        int count = activity.items.size();
        
        for (int i = 0; i < count; i++) {
            try {
                MediaItem item = activity.items.get(i);
                
                // Headers have a null path, so they are skipped, including at multiples of 50.
                if (item.path != null) {
                    ExifInterface exif = new ExifInterface(item.path);
                    item.thumbnail = MediaStore.Images.Thumbnails.getThumbnail(cr, item.id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    
                    // read rotation info
                    try {
                        // Defaults to 0 when the tag is missing. Orientations other than the three
                        // rotations leave rotation at 0.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

                        if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
                            item.rotation = 90;
                        }else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
                            item.rotation = 180;
                        }else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
                            item.rotation = 270;
                        }
                        
                        if (item.rotation != 0) {
                            Matrix mat = new Matrix();
                            mat.postRotate(item.rotation);
                            // Only the thumbnail is rotated. width and height stay as stored, and
                            // the adapter swaps them for 90 and 270. A null thumbnail throws here
                            // and is caught, so it stays null.
                            item.thumbnail = Bitmap.createBitmap(item.thumbnail, 0, 0, item.thumbnail.getWidth(), item.thumbnail.getHeight(), mat, true);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    // Index 0 is always a header, so the first partial refresh can come at index
                    // 50 at the earliest.
                    if (i % 50 == 0) {
                        publishProgress();
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    protected Void loadMedia(Void... param) {
        try {
            queryImages();
            // Set between the query and the first publish, so the first showResults creates the
            // adapter. If the query throws, nothing is published.
            loaded = true;
            loadThumbnails();
            
            // The final publish covers the items after the last multiple of 50. When no partial
            // publish happened, it is also the one that builds the adapter.
            publishProgress();
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }

    protected void showResults(Void... param) {
        // The flag is cleared so that only the first call creates the adapter and hides the
        // loading view.
        if (loaded) {
            loaded = false;
            activity.adapter = new RestoredAdapter(activity, activity, activity.items);
            activity.gridView.setAdapter(activity.adapter);
            
            activity.findViewById(R.id.product_image_loading).setVisibility(View.GONE);
        }
        
        // Every later publish just redraws the cells, picking up newly loaded thumbnails.
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadMedia(params);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        showResults(values);
    }

}
