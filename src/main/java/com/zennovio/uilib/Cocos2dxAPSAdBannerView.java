/*
 * Wraps one Google publisher banner view and pairs it with an Amazon DTB bid request, so every ad
 * load first asks DTB for a bid and then fills the banner through the publisher request. The
 * constructor fixes the ad size and attaches a listener that scales and places the banner using
 * the frame stored by setFrame, then reports the result to the helper's static callbacks by this
 * instance's tag. load() runs the bid: on success the bid keys and custom targeting go into the
 * publisher request, and on failure a plain targeted request is sent instead. The frame fields
 * start at 0, so setFrame should run before an ad loads.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("InlinedApi")
public class Cocos2dxAPSAdBannerView {
    private static final String TAG = Cocos2dxAPSAdBannerView.class
            .getSimpleName();

    /**
     * Key under which the helper registers this banner and the tag passed back in every load
     * callback.
     */
    private int _viewTag = 0;
    private PublisherAdView _bannerView = null;
    /**
     * Set by the helper's setFrame on its first call, so the native setup notice fires once per
     * banner.
     */
    private boolean _isSetup = false;
    private DTBAdRequest _adLoader = null;
    private String _slotId;
	/**
	 * Guards the plain fallback request: after one bid failure it stays true, so a second failure
	 * sends nothing until a bid succeeds and clears it.
	 */
	private boolean _isDFPRequest = false;

    private int posX;
    private int posY;
    private int frameWidth;
    private int frameHeight;
    /**
     * Vertical correction computed in onAdLoaded and reused by setFrame; it is 0 until the first
     * ad loads.
     */
    private float adjustPosY;
    /**
     * Holds one of the size codes below; any value other than 3, 4 or 5 selects AdSize.BANNER.
     */
    private int _adSize;
    
    /**
     * Codes 1 and 2 both map to AdSize.BANNER; code 1 differs only in that onAdLoaded leaves it
     * unscaled.
     */
    private static final int AdSizeBottomBanner = 1;
    
    private static final int AdSizeBanner = 2;

    private static final int AdSizeMediumRectangle = 3;
    
    private static final int AdSizeFluid = 4;
    
    private static final int AdSizeSmartBanner = 5;
    
    public Cocos2dxAPSAdBannerView() {
    }

    public Cocos2dxAPSAdBannerView(int viewTag, String adUnitId, String slotId, int adSize) {
        _viewTag = viewTag;
        _bannerView = new PublisherAdView(Cocos2dxHelper.getActivity());
        _bannerView.setAdUnitId(adUnitId);
        _adSize = adSize;
        _slotId = slotId;
        // Medium rectangle, fluid and smart banner map to their own sizes; every other code,
        // including 1 and 2, falls through to BANNER.
        _bannerView.setAdSizes(adSize == AdSizeFluid ? AdSize.FLUID :
    						   adSize == AdSizeMediumRectangle ? AdSize.MEDIUM_RECTANGLE :
    						   adSize == AdSizeSmartBanner ? AdSize.SMART_BANNER :
                               AdSize.BANNER);

        _bannerView.setAdListener(new AdListener() {

	            @Override
	            public void onAdClosed() {
	                super.onAdClosed();
	                // Code to be executed when the user is about to return
	                // to the app after tapping on an ad.
	            }

	            @Override
	            public void onAdFailedToLoad(int errorCode) {
	                // The helper forwards this to native code only if the tag is still registered.
	                super.onAdFailedToLoad(errorCode);
	                // Code to be executed when an ad request fails.

	                Cocos2dxAPSAdBannerViewHelper
	                        ._didFailToReceiveAdWithError(_viewTag);
	            }

	            @Override
	            public void onAdLeftApplication() {
	                super.onAdLeftApplication();
	                // Code to be executed when the user has left the app.
	            }

	            @Override
	            public void onAdLoaded() {
	                super.onAdLoaded();
	                // Code to be executed when an ad finishes loading.

	                android.widget.FrameLayout.LayoutParams adParams =
	                    		new android.widget.FrameLayout.LayoutParams(
	                                LayoutParams.WRAP_CONTENT,
	                                LayoutParams.WRAP_CONTENT);

		                adParams.gravity = Gravity.CENTER_HORIZONTAL;
	                _bannerView.setLayoutParams(adParams);

	                // Uses the size the view actually received, converted to pixels, so the scale
	                // compares like units with the pixel frame.
	                int w = _bannerView.getAdSize().getWidthInPixels(
	                        Cocos2dxHelper.getActivity());
	                int h = _bannerView.getAdSize().getHeightInPixels(
	                        Cocos2dxHelper.getActivity());

	                // Taking the smaller factor keeps the aspect ratio and fits both sides: a
	                // 320x50 banner in a 640x150 frame gives min(2, 3) = 2. A frame of 0 from a
	                // missing setFrame gives scale 0.
	                float scaleX = (float) frameWidth / w;
	                float scaleY = (float) frameHeight / h;
	                float scale = Math.min(scaleX, scaleY);
	                // Bottom and smart banners keep their natural size, so their scale is 1.
	                if(_adSize != AdSizeBottomBanner && _adSize != AdSizeSmartBanner) {
		                _bannerView.setScaleX(scale);
		                _bannerView.setScaleY(scale);
	                } else {
	                	scale = 1f;
	                }
	                // Scaling pivots on the view centre, so the top edge shifts by (h -
	                // scale*h)/2. With h = 50 and scale 2 that is -25, and translating by posY +
	                // 25 puts the scaled top edge at posY. An unscaled banner needs no correction.
	                adjustPosY = (h - scale * h) * 0.5f;
	                // Applies the frame's top after removing the pivot shift; horizontal placement
	                // comes only from the centre gravity.
	                _bannerView.setTranslationY(posY - adjustPosY);

	                Cocos2dxAPSAdBannerViewHelper
	                        ._didReceiveAd(_viewTag);
	            }

	            @Override
	            public void onAdOpened() {
	                super.onAdOpened();
	                // Code to be executed when an ad opens an overlay that
	                // covers the screen.
	            }
	        });

        
        // The bid size is 300x250 for medium rectangle and 320x50 for all other codes, including
        // fluid and smart banner.
        _adLoader = new DTBAdRequest();
    	if(adSize == AdSizeMediumRectangle)
    		_adLoader.setSizes(new DTBAdSize(300, 250, slotId));
    	else
    		_adLoader.setSizes(new DTBAdSize(320, 50, slotId));
    }

    /**
     * The helper calls this after it has dropped the banner from its registry and layout.
     */
    public void destroy() {
        _bannerView.destroy();
    }

    public PublisherAdView getBannerView() {
        return _bannerView;
    }

    /**
     * Also stops the DTB auto-refresh, which show() turns back on.
     */
    public void hide() {
        _bannerView.setVisibility(View.GONE);
        this.stop();
    }

    public boolean isSetup() {
        return _isSetup;
    }
    
    /**
     * Every int argument is sent as a string targeting value, and both the bid and fallback paths
     * use the same key set.
     */
    public void load(final int appVersion, final String lang, final int gender, final int days, 
			final int month, final int week, final int weekModDay, final int adEnableFlag, final int journalStatus, final int milpocheCampaginStatus) {
		_adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.e("AdError","Oops banner ad load has failed: " + adError.getMessage());
               
                /* Use DFP to fetch a standard ad here */
        		if(!_isDFPRequest) {
        			// Set before the fallback is sent, so that a later bid failure during this
        			// cycle cannot issue a second plain request.
        			_isDFPRequest = true;
        			
	        		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
	                	.addCustomTargeting("appVersion", String.valueOf(appVersion))
	                	.addCustomTargeting("lang", lang)
	                	.addCustomTargeting("gender", String.valueOf(gender))
	                	.addCustomTargeting("days", String.valueOf(days))
	                	.addCustomTargeting("month", String.valueOf(month))
	                	.addCustomTargeting("week", String.valueOf(week))
	                	.addCustomTargeting("weekModDay", String.valueOf(weekModDay))
	                	.addCustomTargeting("adEnableFlag", String.valueOf(adEnableFlag))
	                	.addCustomTargeting("journalStatus", String.valueOf(journalStatus))
	                	.addCustomTargeting("milpocheStatus", String.valueOf(milpocheCampaginStatus))

	                	.build();
	        		_bannerView.loadAd(adRequest);
        		}
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
        		// A successful bid re-arms the fallback for the next failure.
        		if(_isDFPRequest) {
        			_isDFPRequest = false;
        		}

            	// The builder from DTBAdUtil already carries the bid keys from the response; the
            	// custom targeting is added on top of them.
            	PublisherAdRequest adRequest = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(response)
	                	.addCustomTargeting("appVersion", String.valueOf(appVersion))
	                	.addCustomTargeting("lang", lang)
	                	.addCustomTargeting("gender", String.valueOf(gender))
	                	.addCustomTargeting("days", String.valueOf(days))
	                	.addCustomTargeting("month", String.valueOf(month))
	                	.addCustomTargeting("week", String.valueOf(week))
	                	.addCustomTargeting("weekModDay", String.valueOf(weekModDay))
	                	.addCustomTargeting("adEnableFlag", String.valueOf(adEnableFlag))
	                	.addCustomTargeting("journalStatus", String.valueOf(journalStatus))
	                	.addCustomTargeting("milpocheStatus", String.valueOf(milpocheCampaginStatus))

	                	.build();
            	_bannerView.loadAd(adRequest);
            }
        });
    }

    /**
     * The helper's pause and resume loops call these for every registered banner.
     */
    public void pause() {
        _bannerView.pause();
    }

    public void resume() {
        _bannerView.resume();
    }
    /**
     * posX is stored but not used for placement; centre gravity decides the horizontal position.
     */
    public void setFrame(int posX, int posY, int frameWidth, int frameHeight) {
        this.posX = posX;
        this.posY = posY;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        if (_bannerView != null) {
            android.widget.FrameLayout.LayoutParams adParams =
            		new android.widget.FrameLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);

	            adParams.gravity = Gravity.CENTER_HORIZONTAL;
            _bannerView.setLayoutParams(adParams);
            // Reuses the correction from the last load, so moving the frame keeps the scaled top
            // edge at posY; before any load the correction is 0.
            _bannerView.setTranslationY(posY - adjustPosY);
        }
    }

    public void setSetup(boolean isSetup) {
        _isSetup = isSetup;
    }

    /**
     * Re-enables the refresh that hide() stopped, passing 30 to the DTB loader.
     */
    public void show() {
        _bannerView.setVisibility(View.VISIBLE);
        if(_adLoader != null)
        	_adLoader.setAutoRefresh(30);
    }

    public void stop() {
    	_adLoader.stop();
    }
}
