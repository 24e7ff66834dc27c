/*
 * Wraps one Google Mobile Ads custom native template ad, which may carry video, for a cocos2d-x
 * game. The constructor builds an AdLoader once, and each load call sends a targeted request
 * through it. When an ad arrives, its video, if any, is placed into the game's frame layout
 * through the helper class. Its text assets and its main image, re-encoded as JPEG bytes, are sent
 * back under this view's tag. Clicks on asset keys either open a URL in the browser or are
 * forwarded as hook events. setFrame should come before the ad arrives, since the loaded callback
 * reads the stored frame when placing the video.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Holds per-view state; the ad callbacks fill _nativeCustomTemplateAd and _mediaView, which
 * performClick, recordImpression, show, hide and setFrame then read.
 */
@SuppressLint("InlinedApi")
public class Cocos2dxAdNativeTemplateWithMovieView {
	
    private static final String TAG = Cocos2dxAdNativeTemplateWithMovieView.class.getSimpleName();
    
    /**
     * Key under which the helper registers this view; it is passed back with every callback so
     * native code can tell views apart.
     */
    private int _viewTag;
    private NativeCustomTemplateAd _nativeCustomTemplateAd;
    /**
     * Stays null until an ad with video content loads, and becomes null again after a later ad
     * without video; show, hide and setFrame do nothing while it is null.
     */
    private MediaView _mediaView = null;
    /**
     * Frame position and size in pixels of the frame layout, kept by setFrame and read when a
     * video view is placed.
     */
    private int _posX;
    private int _posY;
    private int _frameWidth;
    private int _frameHeight;
    /**
     * Height of the band at the top of the frame layout that the video container starts below; see
     * the top-margin math in the loaded callback.
     */
    private float _maskPoint;
    private AdLoader _adLoader;
    private String _templateId;
	
    public Cocos2dxAdNativeTemplateWithMovieView() {
    }

    /**
     * The loader is built once here and reused by every load call; the listeners registered below
     * are the only way results leave this object.
     */
    public Cocos2dxAdNativeTemplateWithMovieView(final int viewTag, float maskPoint, String templateId, String adUnitId) {
        
        this._viewTag = viewTag;
        this._maskPoint = maskPoint;
        this._templateId = templateId;

        AdLoader.Builder builder;
        builder = new AdLoader.Builder(Cocos2dxHelper.getActivity(), adUnitId);
        _adLoader = builder.forCustomTemplateAd(templateId, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
			
            @Override
            public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
				
                // Kept for later performClick and recordImpression calls and for hook-event text
                // lookups.
                _nativeCustomTemplateAd = ad;
                // The previous ad's video, if any, gives way to this ad.
                Cocos2dxAdNativeTemplateWithMovieViewHelper.removeMediaView(_mediaView);
                _mediaView = null;
                VideoController videoController = _nativeCustomTemplateAd.getVideoController();
                // Only video ads get a MediaView; for image-only ads _mediaView stays null and the
                // ad is delivered through the image bytes alone.
                if ( videoController.hasVideoContent() ) {
					
                    _mediaView = _nativeCustomTemplateAd.getVideoMediaView();

                    LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    param.width = _frameWidth;
                    param.height = _frameHeight;
                    // The helper nests the view in a container that starts maskPoint pixels below
                    // the frame top, so subtracting it here puts the view at _posY on screen: posY
                    // 300 with maskPoint 100 gives a margin of 200 inside a container starting at
                    // 100.
                    param.topMargin = _posY - (int)_maskPoint;
                    param.leftMargin = _posX;

                    _mediaView.setLayoutParams(param);
                    Cocos2dxAdNativeTemplateWithMovieViewHelper.addMediaView(_mediaView, _maskPoint);

                    videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
						
                        @Override
                        public void onVideoEnd() {
							
                            super.onVideoEnd();
						
                        }
                    });
					
                }

                // HeadLine, Body, Provider and AdMark are expected on every ad of this template;
                // Action may be absent and then becomes the empty string.
                String headLine = ad.getText("HeadLine").toString();
                String body = ad.getText("Body").toString();
                String provider = ad.getText("Provider").toString();
                String adMark = ad.getText("AdMark").toString();
                String action = "";
                if ( ad.getText("Action") != null ) {
                    action = ad.getText("Action").toString();
                }

                // The main image is re-encoded as JPEG at quality 100 so it can cross to native
                // code as a byte array, sent with its byte length and pixel width and height.
                Bitmap bmImage = ((BitmapDrawable)ad.getImage("MainImage").getDrawable()).getBitmap();
				
                ByteArrayOutputStream baos = null;
                int len = 0;
				
                try {
					
                    baos = new ByteArrayOutputStream();
					
                    // If compression fails, or anything in this block throws, no receive callback
                    // is sent for this ad.
                    if ( bmImage.compress(Bitmap.CompressFormat.JPEG, 100, baos) ) {
						
                        baos.flush();
						
                        byte[] bitmapBytes = baos.toByteArray();
                        len = bitmapBytes.length;
						
                        // The layout argument is passed as 0 from here.
                        Cocos2dxAdNativeTemplateWithMovieViewHelper._didReceiveAd(_viewTag, 0, headLine, body, provider, adMark, action, bitmapBytes, len, bmImage.getWidth(), bmImage.getHeight());
						
                    }
					
                } catch (Exception e) {
                    // Exception
                } finally {
                    // Runs whether or not the callback was sent, releasing the bitmap's pixels and
                    // the stream.
                    if ( bmImage != null ) {
                        bmImage.recycle();
                        bmImage = null;
                    }
                    if ( baos != null ) {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            // Exception
                        }
                    }
                }
            }
			
        }, new NativeCustomTemplateAd.OnCustomClickListener() {

            @Override
            public void onCustomClick(NativeCustomTemplateAd ad, String key) {

                // HookEventNo decides what a click means. "0" opens the text of the clicked asset
                // as a URL in the browser, for example the text of URL2 after performClick(2). Any
                // other value must be an integer and is sent with that asset's text to native
                // code, so HookEventNo 5 yields _didHookEvent(tag, 5, text).
                String hookEventNo = ad.getText("HookEventNo").toString();
                
                if ( hookEventNo.compareTo("0") == 0 ) {
                    String campaign = ad.getText(key).toString();
                    Intent launchBrowser = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(campaign));
                    Activity activity = Cocos2dxHelper.getActivity();
                    activity.startActivity(launchBrowser);
                } else {
                    String hookEventParam = _nativeCustomTemplateAd.getText(key).toString();
                    if ( hookEventParam.length() <= 0 ) hookEventParam = "";
                    Cocos2dxAdNativeTemplateWithMovieViewHelper._didHookEvent(_viewTag, Integer.parseInt(hookEventNo), hookEventParam);
                }
            }
			
        }).withAdListener(new AdListener() {
			
            @Override
            public void onAdClosed() {
				
                super.onAdClosed();
            }

            // Failure is reported to native code by tag only; the error code is not passed on.
            @Override
            public void onAdFailedToLoad(int arg0) {
				
                Cocos2dxAdNativeTemplateWithMovieViewHelper._didFailToReceiveAdWithError(_viewTag);
                super.onAdFailedToLoad(arg0);
            }

            @Override
            public void onAdLeftApplication() {
				
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
				
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
				
                super.onAdOpened();
            }
		
        }).withNativeAdOptions(new NativeAdOptions.Builder()
            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT)
            .build()
        ).build(); // AdLoader
		
    }
	
    public MediaView getMediaView() {

        return this._mediaView;
    }
	
    /**
     * GONE also frees the view's layout space, unlike INVISIBLE.
     */
    public void hide() {

        if ( this._mediaView != null ) {
            this._mediaView.setVisibility(View.GONE);
        }
    }

    /**
     * Each argument becomes one custom targeting key-value pair, with integers as decimal strings;
     * milpocheCampaginStatus goes out under the key milpocheStatus. Each call issues a fresh
     * request through the same loader.
     */
    public void load(
        int appVersion, String lang, int gender, int days, int month, int week, int weekModDay, int adEnableFlag, int journalStatus, int birthFlag, int birthAgeDays, int eldestBirthAgeDays, int eldestBirthAgeMonth, int eldestBirthAgeWeek, int shareStatus, int familyShareStatus, int milpocheCampaginStatus
	) {

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
            .addCustomTargeting("appVersion", String.valueOf(appVersion))    // アプリバージョン
            .addCustomTargeting("lang", lang)                                // 端末言語
            .addCustomTargeting("gender", String.valueOf(gender))            // 性別フラグ
            .addCustomTargeting("days", String.valueOf(days))
            .addCustomTargeting("month", String.valueOf(month))
            .addCustomTargeting("week", String.valueOf(week))
            .addCustomTargeting("weekModDay", String.valueOf(weekModDay))
            .addCustomTargeting("adEnableFlag", String.valueOf(adEnableFlag))// 広告表示可能フラグ
            .addCustomTargeting("journalStatus", String.valueOf(journalStatus))
            .addCustomTargeting("birthFlag", String.valueOf(birthFlag))        // 出産フラグ
            .addCustomTargeting("birthAgeDays", String.valueOf(birthAgeDays))
            .addCustomTargeting("eldestBirthAgeDays", String.valueOf(eldestBirthAgeDays))
            .addCustomTargeting("eldestBirthAgeMonth", String.valueOf(eldestBirthAgeMonth))
            .addCustomTargeting("eldestBirthAgeWeek", String.valueOf(eldestBirthAgeWeek))
            .addCustomTargeting("shareStatus", String.valueOf(shareStatus))
            .addCustomTargeting("familyShareStatus", String.valueOf(familyShareStatus))
            .addCustomTargeting("milpocheStatus", String.valueOf(milpocheCampaginStatus))
            .build();
		
        this._adLoader.loadAd(adRequest);
    }

    public void pause() {
		
    }

    /**
     * Maps a button number to the asset key that the SDK reports to onCustomClick: -1 gives URL
     * and any other number n gives URLn, such as 3 to URL3. Exceptions are swallowed, including
     * those from calling before any ad has loaded.
     */
    public void performClick(int no) {

        try {
			
            if ( no == -1 ) {
				
                this._nativeCustomTemplateAd.performClick("URL");

            } else {
				
                String key = "URL" + no;
                this._nativeCustomTemplateAd.performClick(key);
            }
			
        } catch (Exception e) {
            // Exception
        }
    }
	
    /**
     * Needs an ad to have loaded first, since it reads _nativeCustomTemplateAd directly.
     */
    public void recordImpression() {
		
        this._nativeCustomTemplateAd.recordImpression();
    }

    public void resume() {
		
    }
	
    /**
     * Stores the frame for the next video placement. An already placed video only has its margins
     * moved, with the same maskPoint offset as in the loaded callback, while its width and height
     * stay as they were.
     */
    public void setFrame(int x, int y, int w, int h) {
		
        this._posX = x;
        this._posY = y;
        this._frameWidth = w;
        this._frameHeight = h;
		
        if ( this._mediaView != null ) {
            LayoutParams param = (LayoutParams)this._mediaView.getLayoutParams();
            param.leftMargin = x;
            param.topMargin = y - (int)this._maskPoint;
            this._mediaView.setLayoutParams(param);
        }
    }

    public void show() {
		
        if ( this._mediaView != null ) {
            this._mediaView.setVisibility(View.VISIBLE);
        }
    }
}
