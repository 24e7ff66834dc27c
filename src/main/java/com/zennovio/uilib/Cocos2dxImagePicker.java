/*
 * Asks the system to let the user pick any image, through a chooser with no title.
 */
package com.zennovio.uilib;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Opens the system chooser for an image. The result comes back to the activity's
 * onActivityResult under Cocos2dxImagePickerHelper.REQUEST_IMAGE_CHOOSER.
 */
public class Cocos2dxImagePicker {

    public Cocos2dxImagePicker() {
    }

    public void show(int tag) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The fixed request code is what AppActivity.onActivityResult matches when it forwards the
        // picked image to the helper.
        Cocos2dxHelper.getActivity().startActivityForResult(Intent.createChooser(intent, null), Cocos2dxImagePickerHelper.REQUEST_IMAGE_CHOOSER);
    }
}
