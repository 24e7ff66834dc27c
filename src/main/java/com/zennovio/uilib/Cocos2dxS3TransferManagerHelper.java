/*
 * Keeps a static registry of transfer managers keyed by integer tags and bridges it to native
 * code. Native callers create a manager, start uploads or downloads by tag and later remove it.
 * The manager's events come back through the _did* methods. Those methods switch to the UI thread
 * and call the native functions only while the tag is still registered, so late events from a
 * removed manager's transfers are dropped. managers is assigned only in the constructor, so an
 * instance must exist before any static call.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("InlinedApi")
public class Cocos2dxS3TransferManagerHelper {

    private static final String TAG = Cocos2dxS3TransferManagerHelper.class.getSimpleName();
    private static SparseArray<Cocos2dxS3TransferManager> managers;
    /**
     * Next tag to hand out. It counts up from 0, and tags are not reused after removal.
     */
    private static int managerTag = 0;

    /**
     * Each construction replaces the registry with an empty one. Managers created before are
     * forgotten, and their callbacks are then dropped.
     */
    public Cocos2dxS3TransferManagerHelper() {
        managers = new SparseArray<>();
    }

    private static native void didProgress(final int index, final int progress);

    private static native void didComplete(final int index, final String filePath);

    private static native void didFailure(final int index);

    public static void _didComplete(final int index, final String filePath) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The lookup happens on the UI thread when the runnable runs, not when the event
                // was posted. A manager removed in between gets no native call.
                Cocos2dxS3TransferManager manager = managers.get(index);
                if (manager != null) {
                    Cocos2dxS3TransferManagerHelper.didComplete(index, filePath);
                }
            }
        });
    }

    public static void _didProgress(final int index, final int progress) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Cocos2dxS3TransferManager manager = managers.get(index);
                if (manager != null) {
                    Cocos2dxS3TransferManagerHelper.didProgress(index, progress);
                }
            }
        });
    }

    public static void _didFailure(final int index) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Cocos2dxS3TransferManager manager = managers.get(index);
                if (manager != null) {
                    Cocos2dxS3TransferManagerHelper.didFailure(index);
                }
            }
        });
    }


    /**
     * Returns the tag and then increments it: the first call returns 0 and the next returns 1.
     */
    public static int createS3TransferManager() {
        Cocos2dxS3TransferManager manager = new Cocos2dxS3TransferManager(managerTag);
        managers.put(managerTag, manager);
        return managerTag++;
    }

    public static void upload(int index, String accessKey, String secretKey, String endPoint, String bucket, String baseS3, String s3, String from) {
        Cocos2dxS3TransferManager manager = managers.get(index);
        if (manager != null) {
            manager.upload(accessKey, secretKey, endPoint, bucket, baseS3, s3, from);
        }
    }

    public static void download(int index, String accessKey, String secretKey, String endPoint, String bucket, String baseS3, String s3, String to, boolean overwrite) {
        Cocos2dxS3TransferManager manager = managers.get(index);
        if (manager != null) {
            manager.download(accessKey, secretKey, endPoint, bucket, baseS3, s3, to, overwrite);
        }
    }

    public static void removeS3TransferManager(int index) {
        Cocos2dxS3TransferManager manager  = managers.get(index);
        if (manager != null) {
            // Removing the manager does not stop transfers already running. Their later callbacks
            // find no entry and are dropped.
            managers.remove(index);
        }
    }
}
