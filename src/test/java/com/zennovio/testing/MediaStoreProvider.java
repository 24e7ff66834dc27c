/*
 * Serves a media provider for Robolectric tests. install registers it under the "media" authority;
 * each instance keeps an in-memory SQLite table of image rows, and openFile hands back the real
 * file that a row points to. Rows come from add or from the Scanner shadow of
 * MediaScannerConnection, which reaches the latest provider through the static current, so install
 * must run before any scan. A query on a uri that ends in a row id is narrowed to that row; any
 * other uri sees the whole table.
 */
package com.zennovio.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side stand-in for Android's media store, which Robolectric lacks: a provider for the
 * "media" authority that holds rows of real image files in one table, and whose openFile serves
 * those files. {@link Scanner} is the media scanner: it adds or drops the scanned file's row and
 * completes.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * The provider created last. Each onCreate overwrites it, so after two installs the scanner
     * writes to the newer provider.
     */
    private static MediaStoreProvider current;
    private SQLiteDatabase db;

    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        current = this;
        // A null path opens an in-memory database, so every install starts with an empty table.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " bucket_id TEXT, bucket_display_name TEXT, media_type INTEGER, date_added INTEGER, datetaken INTEGER)");
        return true;
    }

    /** Adds an image row and returns its content uri. */
    public Uri add(File file, String bucketId, String bucketName, long dateTaken, long dateAddedSeconds) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        // Strips only the last extension: photo.jpg gives photo, a.b.png gives a.b, and a name
        // without a dot is kept whole.
        values.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucketName);
        values.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        values.put("date_added", dateAddedSeconds);
        values.put("datetaken", dateTaken);
        // insert returns the new row id, 1 for the first row, so the result is the images content
        // uri with /1 appended.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("files", null, values));
    }

    private static boolean isItem(Uri uri) {
        // A uri that ends in digits, such as .../images/media/7, names one row; .../images/media
        // does not.
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isItem(uri)) {
            // The row id becomes one more bound argument after any the caller gave, and its
            // condition is ANDed with the caller's selection.
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        // The uri does not choose a table: images, files or any other path all read this same
        // table.
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Goes through query, so the uri must name an existing row. The mode is ignored and the
        // file always opens read-only.
        try (Cursor cursor = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!isItem(uri) || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every row is reported as JPEG, whatever the file actually is.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Ignores the uri and the selection and deletes the rows whose path equals the first
        // selection argument, which is how Scanner removes a missing file's rows.
        return db.delete("files", "_data = ?", selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /** The media scanner: each scanned path gets its row added, or dropped once the file is gone. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path is handled and reported in order, synchronously, before scanFile returns;
            // the mime types are not read.
            for (String path : paths) {
                File file = new File(path);
                Uri uri = null;
                if (file.exists()) {
                    // Date taken is the file's modification time in milliseconds, and date added
                    // is the same time in whole seconds, so 1500 ms gives 1.
                    uri = current.add(file, "scanned", "Scanned", file.lastModified(), file.lastModified() / 1000);
                } else {
                    // A missing file removes every row for its path and is reported with a null
                    // uri.
                    current.delete(null, null, new String[] {path});
                }
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
