/*
 * Saves and deletes images on shared external storage for the Cocos2d-x activity, and reports
 * results by writer tag through Cocos2dxPhotoWriterHelper. save and del each start their own
 * HandlerThread, post one job to it and let the thread end after that job, so decoding, writing
 * and deleting run off the calling thread. save copies a source image as a JPEG into a Pictures
 * subfolder given by getAppStoreDir, then has the media scanner index it and passes back the path
 * and content URI. del turns a content, file or document URI into a filesystem path through
 * getPathFromUri and getDataColumn, deletes that file and rescans the path.
 */
package com.zennovio.uilib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint({"InlinedApi", "UseValueOf"})
public class Cocos2dxPhotoWriter {
    private static final String TAG = "Cocos2dxPhotoWriter";

    // Returns the absolute path of a fixed subfolder of the public Pictures directory, creating it
    // first if it is absent, or an empty string when the Pictures directory is unavailable.
    public static String getAppStoreDir() {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String path = "";
        if (picturesDir != null) {
            File file = new File(picturesDir, "280days");
            if (!file.exists()) {
                file.mkdirs();
            }
            path = file.getAbsolutePath();
        }
        return path;
    }

    // Finds the media store image row whose _data column equals the given filesystem path and
    // builds a content URI from its _id, so _id 42 gives the images/media prefix followed by 42;
    // an empty string means no row matched.
    public static String getContentPath(String path) {
        String contentPath = "";
        Cursor cursor = Cocos2dxHelper.getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{path}, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            StringBuilder sb = new StringBuilder();
            sb.append("content://media/external/images/media/");
            sb.append(cursor.getInt(cursor.getColumnIndex("_id")));
            contentPath = sb.toString();
        }
        cursor.close();
        return contentPath;
    }

    // Reads the _data column of the first matching row, or returns null when the query gives no
    // cursor or no rows; the finally block closes the cursor on every path, including the early
    // return.
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Keep
    private static boolean hasPermission() {
        // Before Android 6.0 storage permission is granted at install time, so only newer versions
        // need a runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    // Only the already-granted case reports back from this method.
    public void auth(final int writerTag) {
        if (!hasPermission()) {
            // The helper's request code tags this request, and the user's answer is delivered
            // asynchronously to the activity's permission-result handling under that code rather
            // than returned here.
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Cocos2dxPhotoWriterHelper.PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            Cocos2dxPhotoWriterHelper._authGrantedCallback(writerTag);
        }
    }

    public void del(final int writerTag, final String url) {
        HandlerThread handlerThread = new HandlerThread("deleteThread");
        handlerThread.start();
        new Handler(handlerThread.getLooper()).post(new Runnable() {
            public void run() {
                String pathFromUri = Cocos2dxPhotoWriter.this.getPathFromUri(Cocos2dxHelper.getActivity(), Uri.parse(url));
                // Nothing to delete when the URI cannot be resolved to a file path
                if (pathFromUri == null) {
                    return;
                }
                // After the file is deleted its path is scanned so the media store updates its
                // entry; the empty listener means del reports nothing back to the caller.
                new File(pathFromUri).delete();
                MediaScannerConnection.scanFile(Cocos2dxHelper.getActivity(), new String[]{pathFromUri}, new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            }
        });
        // The thread ends once the posted work has run.
        handlerThread.quitSafely();
    }

    // Maps a URI to a filesystem path by provider: document URIs are handled per authority, other
    // content URIs read their _data column, file URIs give their own path, and anything else
    // yields null.
    public String getPathFromUri(Context context, Uri uri) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // External-storage document ids have the form volume:relativePath and must contain
                // the colon because split[1] is read; for example primary:Pictures/a.jpg becomes
                // the external storage root plus /Pictures/a.jpg.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(Environment.getExternalStorageDirectory());
                    sb.append("/");
                    sb.append(split[1]);
                    return sb.toString();
                }
                // A non-primary volume id such as ABCD-1234:DCIM/b.jpg maps to
                // /storage/ABCD-1234/DCIM/b.jpg.
                StringBuilder sb2 = new StringBuilder();
                sb2.append("/storage/");
                sb2.append(type);
                sb2.append("/");
                sb2.append(split[1]);
                return sb2.toString();
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download document ids must be numeric, otherwise Long.parseLong throws
                // NumberFormatException.
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(DocumentsContract.getDocumentId(uri))), null, null);
            } else {
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Media document ids pair a type with a row id, as in image:57, and the part
                    // after the colon selects the row from the external files table.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    return getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return null;
    }

    // Returns at once, while decoding, writing and scanning run on the new worker thread and end
    // in _callback or _errorCallback; when imagePath does not exist the job returns without
    // reporting anything.
    public void save(final int writerTag, final String imagePath, final float width, final float height) {
        HandlerThread handlerThread = new HandlerThread("saveThread");
        handlerThread.start();
        new Handler(handlerThread.getLooper()).post(new Runnable() {
            public void run() {
                FileOutputStream fileOutputStream = null;
                Bitmap bitmap = null;
                try {
                    File file = new File(imagePath);
                    if (!file.exists()) {
                        return;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // The file name is the current time as 14 digits in the yyyyMMddkkmmss
                    // pattern, where kk is the hour from 1 to 24, followed by a two-digit number
                    // from 10 to 99, so two saves in the same second share a name only when their
                    // suffixes match.
                    int suffix = new Random().nextInt(90) + 10;
                    StringBuilder sb = new StringBuilder();
                    sb.append(Cocos2dxPhotoWriter.getAppStoreDir());
                    sb.append("/");
                    sb.append(DateFormat.format("yyyyMMddkkmmss", currentTimeMillis).toString());
                    sb.append(suffix);
                    sb.append(".jpg");
                    String savePath = sb.toString();
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    try {
                        fileOutputStream = new FileOutputStream(savePath);
                        // Quality 100 is the highest JPEG quality; width and height are never used
                        // for scaling and are only passed back unchanged in the success callback.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    } catch (Exception e) {
                        // An undecodable source or an unwritable file: reported below as an error.
                        savePath = null;
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    if (savePath != null) {
                        // Scanning adds the new file to the media store, and its completion
                        // callback supplies the content URI that is reported together with the
                        // saved path.
                        MediaScannerConnection.scanFile(Cocos2dxHelper.getActivity(), new String[]{savePath}, new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                // A failed scan gives no URI: the image is not in the media store.
                                if (uri == null) {
                                    Cocos2dxPhotoWriterHelper._errorCallback(writerTag);
                                    return;
                                }
                                Cocos2dxPhotoWriterHelper._callback(writerTag, path, uri.toString(), width, height);
                            }
                        });
                    } else {
                        Cocos2dxPhotoWriterHelper._errorCallback(writerTag);
                    }
                } catch (Exception e) {
                    Cocos2dxPhotoWriterHelper._errorCallback(writerTag);
                } finally {
                    // The bitmap is recycled on success and failure alike, since the scanner reads
                    // the saved file and does not need the bitmap.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        });
        handlerThread.quitSafely();
    }
}
