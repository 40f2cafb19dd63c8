// Stand-in for the device's media provider (authority "media"), which is not part of
// Robolectric: a plain stand-in keeping MediaStore.Images.Media rows in its own SQLite table.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class StandInMediaProvider extends ContentProvider {
    private static final String TABLE = "images";
    private static final String[] COLUMNS = {"_id", "_data", "datetaken", "width", "height"};
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/images/media/#", IMAGE_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database is in memory, so rows last only as long as this provider instance, unlike
        // the device's media provider, which keeps them on storage.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _data TEXT, datetaken INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(TABLE, projection, where(uri, selection), selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        long id = db.insert(TABLE, "_data", known(values));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        Cursor cursor = db.query(TABLE, new String[] {"_data"}, where, selectionArgs, null, null,
                null);
        try {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
            }
        } finally {
            cursor.close();
        }
        return db.delete(TABLE, where, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = known(values);
        if (row.size() == 0) {
            return 0;
        }
        return db.update(TABLE, row, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        if (MATCHER.match(uri) != IMAGE_ID) {
            return "vnd.android.cursor.dir/image";
        }
        String path = dataOf(uri);
        if (path == null) {
            return null;
        }
        return path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = MATCHER.match(uri) == IMAGE_ID ? dataOf(uri) : null;
        if (path == null) {
            throw new FileNotFoundException("No image row for " + uri);
        }
        // The mode argument is ignored and the file always opens read-only, unlike the device
        // provider, which honours write modes.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The selection for uri: as given for the table, restricted to the _id for an item. */
    private static String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case IMAGES:
                return selection;
            case IMAGE_ID:
                return DatabaseUtils.concatenateWhere(selection, "_id = " + ContentUris.parseId(uri));
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private String dataOf(Uri uri) {
        Cursor cursor = query(uri, new String[] {"_data"}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Only these five columns are kept, and any other value given to insert or update is dropped
     * without error, unlike the device provider, which stores further MediaStore columns such as
     * the display name.
     */
    private static ContentValues known(ContentValues values) {
        ContentValues row = new ContentValues();
        for (String column : COLUMNS) {
            if (values != null && values.containsKey(column)) {
                row.putObject(column, values.get(column));
            }
        }
        return row;
    }
}
