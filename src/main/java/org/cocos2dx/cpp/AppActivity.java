/*
 * The app's activity on top of the cocos2d-x engine activity. It creates the native-facing helpers
 * once the engine is set up, forwards image-picker and storage-permission results to their
 * helpers, and passes pause, resume and destroy to the three helpers that own ad views.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zennovio.uilib.Cocos2dxAPSAdBannerViewHelper;
import com.zennovio.uilib.Cocos2dxAdBannerViewHelper;
import com.zennovio.uilib.Cocos2dxAdNativeTemplateLoaderHelper;
import com.zennovio.uilib.Cocos2dxAdNativeTemplateWithMovieViewHelper;
import com.zennovio.uilib.Cocos2dxDatePickerHelper;
import com.zennovio.uilib.Cocos2dxFirebaseAnalyticsHelper;
import com.zennovio.uilib.Cocos2dxImagePickerHelper;
import com.zennovio.uilib.Cocos2dxPdfViewHelper;
import com.zennovio.uilib.Cocos2dxPhotoReaderHelper;
import com.zennovio.uilib.Cocos2dxPhotoWriterHelper;
import com.zennovio.uilib.Cocos2dxS3TransferManagerHelper;
import com.zennovio.uilib.Cocos2dxTimePickerHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity. It makes every uilib helper once, on the frame layout of the engine's
 * activity, and hands the activity's results and lifecycle on to them.
 */
public class AppActivity extends Cocos2dxActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// This comes before the helpers, which take mFrameLayout as the engine's activity holds it
		// after its own onCreate has run.
		super.onCreate(savedInstanceState);
		// Each helper is built for its side effect: Cocos2dxAdBannerViewHelper, for example, fills
		// its static fields. The instances themselves are not kept.
		new Cocos2dxAPSAdBannerViewHelper(mFrameLayout);
		new Cocos2dxAdBannerViewHelper(mFrameLayout);
		new Cocos2dxAdNativeTemplateLoaderHelper();
		new Cocos2dxAdNativeTemplateWithMovieViewHelper(mFrameLayout);
		new Cocos2dxDatePickerHelper(mFrameLayout);
		new Cocos2dxTimePickerHelper(mFrameLayout);
		new Cocos2dxImagePickerHelper();
		new Cocos2dxFirebaseAnalyticsHelper();
		new Cocos2dxPdfViewHelper(mFrameLayout);
		new Cocos2dxPhotoReaderHelper();
		new Cocos2dxPhotoWriterHelper();
		new Cocos2dxS3TransferManagerHelper();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A pick that is cancelled (result not OK) or has no data is not forwarded, so the helper
		// hears only of completed choices.
		if (requestCode == Cocos2dxImagePickerHelper.REQUEST_IMAGE_CHOOSER && resultCode == RESULT_OK && data != null)
		{
			Cocos2dxImagePickerHelper.imageChooseResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == Cocos2dxPhotoWriterHelper.PERMISSION_WRITE_EXTERNAL_STORAGE)
		{
			// An empty grantResults, as when the request is interrupted, counts as denied.
			Cocos2dxPhotoWriterHelper.authGrantedResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Runs after super.onPause; only the helpers that hold ad views have lifecycle work to do.
		Cocos2dxAPSAdBannerViewHelper.pause();
		Cocos2dxAdBannerViewHelper.pause();
		Cocos2dxAdNativeTemplateWithMovieViewHelper.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Cocos2dxAPSAdBannerViewHelper.resume();
		Cocos2dxAdBannerViewHelper.resume();
		Cocos2dxAdNativeTemplateWithMovieViewHelper.resume();
	}

	@Override
	protected void onDestroy()
	{
		// Ad views are torn down before super.onDestroy, while the activity and its layout still
		// exist.
		Cocos2dxAPSAdBannerViewHelper.destroy();
		Cocos2dxAdBannerViewHelper.destroy();
		Cocos2dxAdNativeTemplateWithMovieViewHelper.destroy();
		super.onDestroy();
	}
}
