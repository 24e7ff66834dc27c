/*
 * Registers photo readers under integer tags and connects them with native code in both
 * directions. Calls from native code are posted to the UI thread and forwarded, with their tag, to
 * the registered reader: listing groups, thumbnails, loading, pre-trimming and trimming. The
 * reader sends results back through the underscore-prefixed methods, which call the matching
 * native callback. Most of those methods pass a result on only while the tag is still registered,
 * so results for a removed reader are dropped. _callback is the exception and always reaches
 * native code.
 */
package com.zennovio.uilib;

import android.app.Activity;
import android.util.SparseArray;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Cocos2dxPhotoReaderHelper {
    private static final String TAG = "Cocos2dxPhotoReaderHelper";
    /**
     * Maps tags to readers and is written only inside UI-thread Runnables. Constructing the helper
     * replaces it with an empty map.
     */
    private static SparseArray<Cocos2dxPhotoReader> photoReaders;

    /**
     * Next tag to hand out; it goes up by one on each create.
     */
    private static int _readerTag = 0;

    public Cocos2dxPhotoReaderHelper() {
        photoReaders = new SparseArray<Cocos2dxPhotoReader>();
    }

    private static native boolean callback(int index, byte[] bytes, int width, String groupId, float contentWidth, float contentHeight, String modificationDate, String location);

    public static boolean _callback(int index, byte[] bytes, int width, String groupId, float contentWidth, float contentHeight, String modificationDate, String location){
        // Unlike the other callbacks, this one skips the registry check, so native code receives
        // the image data and returns its boolean for any tag.
        return callback(index, bytes, width, groupId, contentWidth, contentHeight, modificationDate, location);
    }

    private static native void errorCallback(int index);

    public static void _errorCallback(int index){
        Cocos2dxPhotoReader myReader = photoReaders.get(index);
        if(myReader != null) {
            errorCallback(index);
        }
    }

    private static native void authErrorCallback(int index);

    public static void _authErrorCallback(int index){
        Cocos2dxPhotoReader myReader = photoReaders.get(index);
        if (myReader != null) {
            authErrorCallback(index);
        }
    }

    private static native boolean isReadCallback(final int index, String groupId);

    /**
     * Returns false when the reader is gone; otherwise it returns whatever native code answers for
     * the group id.
     */
    public static boolean _isReadCallback(int index, String groupId){
        Cocos2dxPhotoReader myReader = photoReaders.get(index);
        if(myReader != null) {
            return isReadCallback(index, groupId);
        }

        return false;
    }

    public static int createPhotoReader(){
        // Captured before the increment, so the stored reader and the returned tag match.
        final int readerTag = _readerTag;
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPhotoReader myReader;
                myReader = new Cocos2dxPhotoReader();
                photoReaders.put(readerTag, myReader);
            }
        });

        return _readerTag++;
    }

    public static void removePhotoReader(final int index) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPhotoReader myReader = photoReaders.get(index);
                if (myReader != null) {
                    // Only the map entry is removed, so callbacks still arriving for this tag are
                    // dropped by the checks above.
                    photoReaders.remove(index);
                }
            }
        });
    }

    public static void groups(final int index) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPhotoReader myReader = photoReaders.get(index);
                if(myReader != null) {
                    // The reader is given its own tag so it can report back through the tagged
                    // callbacks.
                    myReader.groups(index);
                }
            }
        });
    }

    public static void thumbnails(final int index, final String groupId) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPhotoReader myReader = photoReaders.get(index);
                if(myReader != null) {
                    myReader.thumbnails(index, groupId);
                }
            }
        });
    }

    public static void load(final int index, final String localIdentifier) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPhotoReader myReader = photoReaders.get(index);
                if(myReader != null) {
                    myReader.load(index, localIdentifier);
                }
            }
        });
    }

    public static void preTrimming(final int index, final String localIdentifier, float canvasWidth, float canvasHeight, float zoomScale,
                                   float contentOffX, float contentOffY, float contentWidth, float contentHeight) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPhotoReader myReader = photoReaders.get(index);
                if(myReader != null) {
                    // All the canvas, zoom and content geometry values are passed to the reader
                    // unchanged.
                    myReader.preTrimming(index, localIdentifier, canvasWidth, canvasHeight, zoomScale, contentOffX, contentOffY, contentWidth, contentHeight);
                }
            }
        });
    }

    private static native void trimCallback(int index, byte[] png, int width, float contentWidth, float contentHeight);

    /**
     * Sends the PNG bytes, the width and the content size to native code only while the reader is
     * still registered.
     */
    public static void _trimCallback(int index, byte[] png, int width, float contentWidth, float contentHeight){
        Cocos2dxPhotoReader myReader = photoReaders.get(index);
        if(myReader != null) {
            trimCallback(index, png, width, contentWidth, contentHeight);
        }
    }

    private static native void trimErrorCallback(int index);

    public static void _trimErrorCallback(int index){
        Cocos2dxPhotoReader myReader = photoReaders.get(index);
        if(myReader != null) {
            trimErrorCallback(index);
        }
    }

    /**
     * Takes the same arguments as preTrimming plus quality, all passed to the reader unchanged.
     */
    public static void trimming(final int index, final String localIdentifier, final float canvasWidth, final float canvasHeight, final float zoomScale, float contentOffX, float contentOffY, final float contentWidth, final float contentHeight, final float quality) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxPhotoReader myReader = photoReaders.get(index);
                if(myReader != null) {
                    myReader.trimming(index, localIdentifier, canvasWidth, canvasHeight, zoomScale, contentOffX, contentOffY, contentWidth, contentHeight, quality);
                }
            }
        });
    }
}
