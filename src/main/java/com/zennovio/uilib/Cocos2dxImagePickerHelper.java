/*
 * Registers image pickers under integer tags for native code and passes the chosen image's URI
 * back to it. createImagePicker returns a tag and builds the picker on the UI thread. show records
 * that tag as the one on screen and opens the picker. imageChooseResult takes the result Intent
 * and sends its URI string to native code for the last shown tag, provided that picker is still
 * registered.
 */
package com.zennovio.uilib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Cocos2dxImagePickerHelper {
    private static final String TAG = "Cocos2dxImagePickerHelper";
    private static SparseArray<Cocos2dxImagePicker> imagePickers;
    private static int _pickerTag = 0;
    /**
     * Written by show and read by imageChooseResult, so a result is always routed to whichever tag
     * was shown most recently.
     */
    private static int _shownPickerTag = 0;
    public static final int REQUEST_IMAGE_CHOOSER = 9997;

    public Cocos2dxImagePickerHelper() {
        imagePickers = new SparseArray<Cocos2dxImagePicker>();
    }

    private static native void choose(int index, String uri);

    /**
     * Forwards to native code only while the tag is still in the map, so a result for a picker
     * removed in the meantime goes nowhere.
     */
    public static void _choose(int index, String uri){
        Cocos2dxImagePicker myPicker = imagePickers.get(index);
        if(myPicker != null) {
            choose(index, uri);
        }
    }

    public static void imageChooseResult(int requestCode, int resultCode, Intent data) {
        Uri uri = data.getData();
        // The URI is handed over in its string form for native code to open.
        String uriString = uri.toString();

        // _shownPickerTag holds the tag of the picker last passed to show()
        _choose(_shownPickerTag, uriString);
    }

    public static int createImagePicker(){
        // Captured before the increment, so the stored picker and the returned tag match.
        final int pickerTag = _pickerTag;
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxImagePicker myPicker;
                myPicker = new Cocos2dxImagePicker();
                imagePickers.put(pickerTag, myPicker);
            }
        });

        return _pickerTag++;
    }

    public static void removeImagePicker(final int pickerTag) {
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxImagePicker myPicker = imagePickers.get(pickerTag);
                if (myPicker != null) {
                    imagePickers.remove(pickerTag);
                }
            }
        });
    }

    public static void show(final int pickerTag) {
        // Set on the calling thread, before the Runnable runs, so the tag is already recorded when
        // the picker opens.
        _shownPickerTag = pickerTag;
        Activity myActivity = Cocos2dxHelper.getActivity();
        myActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxImagePicker myPicker = imagePickers.get(pickerTag);
                if (myPicker != null) {
                    myPicker.show(pickerTag);
                }
            }
        });
    }
}
