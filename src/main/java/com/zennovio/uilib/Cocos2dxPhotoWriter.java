package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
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

    // Returns the app's subfolder of the shared Pictures directory, creating it when absent. When
    // the public directory is null the result is an empty string.
    public static String getAppStoreDir() {
        File externalFilesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String str = "";
        if (externalFilesDir != null) {
            File file = new File(externalFilesDir, "280days");
            if (!file.exists()) {
                file.mkdirs();
            }
            str = file.getAbsolutePath();
        }
        return str;
    }

    // Finds the MediaStore image row whose _data column equals the given absolute path and builds
    // a content URI from that row's _id. Only the first matching row is used, and an empty string
    // means no row matched.
    public static String getContentPath(String str) {
        String str2 = "";
        Cursor query = Cocos2dxHelper.getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{str}, null);
        if (query.getCount() > 0) {
            query.moveToFirst();
            StringBuilder sb = new StringBuilder();
            sb.append("content://media/external/images/media/");
            sb.append(query.getInt(query.getColumnIndex("_id")));
            str2 = sb.toString();
        }
        query.close();
        return str2;
    }

    // Returns the _data column of the first row matched by uri and the optional selection. Returns
    // null when the query gives no cursor or no rows. The cursor is closed on every path,
    // including when getColumnIndexOrThrow throws.
    public static String getDataColumn(Context context, Uri uri, String str, String[] strArr) {
        Cursor cursor = null;
        String[] strArr2 = {"_data"};
        try {
            cursor = context.getContentResolver().query(uri, strArr2, str, strArr, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow(strArr2[0]));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Below API 23 storage permission is granted at install time, so this returns true without
    // checking.
    @Keep
    private static boolean hasPermission() {
        if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            return true;
        }
        return false;
    }

    // Code 8999 equals Cocos2dxPhotoWriterHelper.PERMISSION_WRITE_EXTERNAL_STORAGE. Only the
    // already-granted case reports back from this method.
    public void auth(final int i) {
        if (!hasPermission()) {
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 8999);
        } else {
            Cocos2dxPhotoWriterHelper._authGrantedCallback(i);
        }
    }

    // Each call starts its own background thread, so the file delete never blocks the UI thread.
    // The path is scanned again afterwards so the media index drops the removed image. No callback
    // reports the outcome.
    public void del(final int i, final String str) {
        HandlerThread handlerThread = new HandlerThread("deleteThread");
        handlerThread.start();
        new Handler(handlerThread.getLooper()).post(new Runnable() {
            public void run() {
                String pathFromUri = Cocos2dxPhotoWriter.this.getPathFromUri(Cocos2dxHelper.getActivity(), Uri.parse(str));
                // Nothing to delete when the URI cannot be resolved to a file path
                if (pathFromUri == null) {
                    return;
                }
                new File(pathFromUri).delete();
                MediaScannerConnection.scanFile(Cocos2dxHelper.getActivity(), new String[]{pathFromUri}, new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String str, Uri uri) {
                    }
                });
            }
        });
        // The thread ends once the posted work has run.
        handlerThread.quitSafely();
    }

    // Resolves a URI to a file system path, or returns null for any form not handled below.
    public String getPathFromUri(Context context, Uri uri) {
        // DocumentsContract needs API 19, so older devices go straight to the scheme checks.
        if ((Build.VERSION.SDK_INT >= 19) && DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Document ids have the form "type:rest". A "primary" type maps under the primary
                // external storage directory, and any other type maps to /storage/<type>/<rest>.
                // An id without ':' throws here.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String str = split[0];
                if ("primary".equalsIgnoreCase(str)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(Environment.getExternalStorageDirectory());
                    sb.append("/");
                    sb.append(split[1]);
                    return sb.toString();
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append("/storage/");
                sb2.append(str);
                sb2.append("/");
                sb2.append(split[1]);
                return sb2.toString();
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download document ids must be numeric, otherwise Long.valueOf throws
                // NumberFormatException.
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue()), null, null);
            } else {
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                    String str2 = split2[0];
                    // Only the part after ':' is used, as the _id in the external Files table.
                    return getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{split2[1]});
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

    // Copies the image at imagePath into the app's Pictures folder as a quality-100 JPEG on a new
    // background thread. If the source file is missing it returns without any callback.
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
                    // nextInt(90) + 10 is always 10–99, so every name is 14 time digits plus 2
                    // random digits, e.g. suffix 57 gives "<14 digits>57.jpg". Two saves in the
                    // same second share a name with odds 1 in 90.
                    int nextInt = new Random().nextInt(90) + 10;
                    StringBuilder sb = new StringBuilder();
                    sb.append(Cocos2dxPhotoWriter.getAppStoreDir());
                    sb.append("/");
                    sb.append(DateFormat.format("yyyyMMddkkmmss", currentTimeMillis).toString());
                    sb.append(nextInt);
                    sb.append(".jpg");
                    String savePath = sb.toString();
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    try {
                        fileOutputStream = new FileOutputStream(savePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    } catch (Exception unused) {
                        // An undecodable source or an unwritable file: reported below as an error.
                        savePath = null;
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (Exception unused) {
                            }
                        }
                    }
                    if (savePath != null) {
                        String[] strArr = {savePath};
                        String[] strArr2 = {"image/jpeg"};
                        // Success is reported only once the scan completes, on the scanner's
                        // thread, carrying the URI the media store assigned.
                        MediaScannerConnection.scanFile(Cocos2dxHelper.getActivity(), strArr, strArr2, new MediaScannerConnection.OnScanCompletedListener() {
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
                } catch (Exception unused) {
                    Cocos2dxPhotoWriterHelper._errorCallback(writerTag);
                } finally {
                    // Runs on every exit after decoding, including the error path.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        });
        handlerThread.quitSafely();
    }
}
