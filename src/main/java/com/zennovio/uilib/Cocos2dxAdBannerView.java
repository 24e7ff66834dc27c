/*
 * Wraps one PublisherAdView banner for the cocos2d-x layer. The constructor maps an integer size
 * code to ad sizes and, when an APS slot id is given, prepares a DTBAdRequest. load either
 * requests the banner directly or first asks APS for a bid: a bid seeds the banner request, and a
 * failure falls back to a plain one. Every request also gets Criteo bids, custom targeting and
 * DfpFiveCustomEventAdapter extras. Load results go to Cocos2dxAdBannerViewHelper by view tag, and
 * setFrame with fitAd scales and places the view inside the caller's frame.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.model.BannerAdUnit;
import com.elvovia.dfpfivecustomevent.DfpFiveCustomEventAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("InlinedApi") public class Cocos2dxAdBannerView
{
	private static final String TAG = "Cocos2dxAdBannerView";
	
	/**
	 * Created by the five-argument constructor; the no-argument constructor leaves it null.
	 */
	private PublisherAdView _bannerView;	//!广告
	/**
	 * Read only through isSetup, and setSetup is its only writer.
	 */
	private boolean _isSetup = false;	//!设置标记
	private String _apsSlotId;	//!ApsのSlot Id
	/**
	 * Only values from 30 to 120 turn on APS auto-refresh in load and make cleanupLoader stop the
	 * loader.
	 */
	private int _apsRefresh = 0;	//!Apsの自動更新
	private int _viewTag;	//!Viewのタグ
	/**
	 * Non-null only when an APS slot id was given. After cleanupLoader clears it, load requests
	 * the banner directly.
	 */
	private DTBAdRequest _adLoader = null;
	/**
	 * Frame stored by setFrame; fitAd uses its width, height and posY.
	 */
	private int posX;
	private int posY;
	private int frameWidth;
	private int frameHeight;
	/**
	 * Set once an APS failure has sent a fallback banner request. Until an APS success clears it,
	 * further APS failures request nothing.
	 */
	private boolean _isDFPRequest = false;
	private int _adSize;
	
	/**
	 * Size codes the caller passes as adSize; the constructor treats any code other than 2 to 5
	 * like AdSizeBanner.
	 */
	private static final int AdSizeBanner = 1;
	private static final int AdSizeLargeBanner = 2;
	private static final int AdSizeMediumRectangle = 3;
	private static final int AdSizeFluid = 4;
	private static final int AdSizeSmartBanner = 5;
	
	/**
	 * Picks five_banner_slot_id by size code: medium rectangle and large banner each have their
	 * own id, and every other code gets the default.
	 */
	public Bundle getCustomEventExtras()
	{
		Bundle extras = new Bundle();

		String slot_id = "31603";
		if(_adSize == AdSizeMediumRectangle) {
			slot_id = "143913";
		} else if(_adSize == AdSizeLargeBanner) {
			slot_id = "445013";
		}

		extras.putString("five_banner_slot_id", slot_id);

		return extras;
	}

	public Cocos2dxAdBannerView()
	{
	}

	public Cocos2dxAdBannerView(final int viewTag, final String dfpAdUnitID, final int adSize, final String apsSlotId, final int apsRefresh)
	{
		_viewTag = viewTag;

		// Cocos2dxHelper.getActivity() must already return the running activity, since the view is
		// built on it.
		_bannerView = new PublisherAdView(Cocos2dxHelper.getActivity());
		_bannerView.setAdUnitId(dfpAdUnitID);

		_adSize = adSize;
		_apsSlotId = apsSlotId;
		_apsRefresh = apsRefresh;

		if (adSize == AdSizeFluid)
		{
			_bannerView.setAdSizes(AdSize.FLUID);
		}
		else if (adSize == AdSizeLargeBanner)
		{
			_bannerView.setAdSizes(AdSize.LARGE_BANNER);
		}
		else if (adSize == AdSizeMediumRectangle)
		{
			_bannerView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
		}
		else if (adSize == AdSizeSmartBanner)
		{
			_bannerView.setAdSizes(AdSize.SMART_BANNER);
		}
		else
		{
			// adSize == AdSizeBanner
			_bannerView.setAdSizes(AdSize.SMART_BANNER, AdSize.BANNER);
		}

		_bannerView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed()
			{
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				super.onAdFailedToLoad(errorCode);
				// Failures are reported by view tag whether or not the view is visible.
				Cocos2dxAdBannerViewHelper._didFailToReceiveAdWithError(_viewTag);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// A load that finishes while the view is hidden is neither fitted nor reported.
				if (_bannerView.getVisibility() == View.VISIBLE) {
					fitAd();
					Cocos2dxAdBannerViewHelper._didReceiveAd(_viewTag);
				}
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});
		
		// _apsSlotId must not be null. An empty id skips the APS loader, so load goes straight to
		// the banner request.
		if (0 < _apsSlotId.length()) {
			if (_adLoader == null) {
				_adLoader = new DTBAdRequest();
				if (adSize == AdSizeMediumRectangle)
				{
					// APS sizes follow the banner sizes: 300x250 for medium rectangle, 320x100 for
					// large banner and 320x50 for every other code.
					_adLoader.setSizes(new DTBAdSize(300, 250, _apsSlotId));
				}
				else if (adSize == AdSizeLargeBanner)
				{
					_adLoader.setSizes(new DTBAdSize(320, 100, _apsSlotId));
				} else {
					_adLoader.setSizes(new DTBAdSize(320, 50, _apsSlotId));
				}
			}
		}
	}
	
	public void cleanupLoader()
	{
		// The loader is stopped only when load turned on auto-refresh, which uses the same 30 to
		// 120 range.
		if (_adLoader != null && 0 < _apsSlotId.length())
		{
			if (_apsRefresh >= 30 && _apsRefresh <= 120)
			{
				_adLoader.stop();
			}
		}
		// With the loader cleared, every later load takes the direct banner path.
		_adLoader = null;
	}
	
	public void destroy()
	{
		_bannerView.destroy();
	}

	public boolean isSetup()
	{
		return _isSetup;
	}

	/**
	 * Each argument becomes a string-valued custom targeting key, the same 17 keys on every
	 * request path; milpocheCampaginStatus is sent as milpocheStatus.
	 */
	public void load(final int appVersion, final String lang, final int gender, final int days, final int month, final int week, final int weekModDay,
					 final int adEnableFlag, final int journalStatus, final int birthFlag, final int birthAgeDays, final int eldestBirthAgeDays, final int eldestBirthAgeMonth, final int eldestBirthAgeWeek,
					 final int shareStatus, final int familyShareStatus, final int milpocheCampaginStatus)
	{
		// Direct path: with no APS loader or no slot id, the banner is requested without an APS
		// bid.
		if (_adLoader == null || 0 >= _apsSlotId.length())
		{
			PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

			setCriteoRequest(builder);
			PublisherAdRequest request = builder
					.addCustomTargeting("appVersion", String.valueOf(appVersion))
					.addCustomTargeting("lang", lang)
					.addCustomTargeting("gender", String.valueOf(gender))
					.addCustomTargeting("days", String.valueOf(days))
					.addCustomTargeting("month", String.valueOf(month))
					.addCustomTargeting("week", String.valueOf(week))
					.addCustomTargeting("weekModDay", String.valueOf(weekModDay))
					.addCustomTargeting("adEnableFlag", String.valueOf(adEnableFlag))
					.addCustomTargeting("journalStatus", String.valueOf(journalStatus))
					.addCustomTargeting("birthFlag", String.valueOf(birthFlag))
					.addCustomTargeting("birthAgeDays", String.valueOf(birthAgeDays))
					.addCustomTargeting("eldestBirthAgeDays", String.valueOf(eldestBirthAgeDays))
					.addCustomTargeting("eldestBirthAgeMonth", String.valueOf(eldestBirthAgeMonth))
					.addCustomTargeting("eldestBirthAgeWeek", String.valueOf(eldestBirthAgeWeek))
					.addCustomTargeting("shareStatus", String.valueOf(shareStatus))
					.addCustomTargeting("familyShareStatus", String.valueOf(familyShareStatus))
					.addCustomTargeting("milpocheStatus", String.valueOf(milpocheCampaginStatus))
					.addCustomEventExtrasBundle(DfpFiveCustomEventAdapter.class, getCustomEventExtras())
					.build();
			_bannerView.loadAd(request);
		}
		else
		{
			// For example, 60 turns on APS auto-refresh with that interval, while 0 or 200 leave
			// it off and the bid is requested once.
			if (_apsRefresh >= 30 && _apsRefresh <= 120)
			{
				_adLoader.setAutoRefresh(_apsRefresh);
			}
			DTBAdCallback callback = new DTBAdCallback() {

				@Override
				public void onFailure(AdError adError) {

					// Only the first failure since the last success falls back to a plain banner
					// request.
					if (!_isDFPRequest) {

						_isDFPRequest = true;

						PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

						setCriteoRequest(builder);
						PublisherAdRequest request = builder
								.addCustomTargeting("appVersion", String.valueOf(appVersion))
								.addCustomTargeting("lang", lang)
								.addCustomTargeting("gender", String.valueOf(gender))
								.addCustomTargeting("days", String.valueOf(days))
								.addCustomTargeting("month", String.valueOf(month))
								.addCustomTargeting("week", String.valueOf(week))
								.addCustomTargeting("weekModDay", String.valueOf(weekModDay))
								.addCustomTargeting("adEnableFlag", String.valueOf(adEnableFlag))
								.addCustomTargeting("journalStatus", String.valueOf(journalStatus))
								.addCustomTargeting("birthFlag", String.valueOf(birthFlag))
								.addCustomTargeting("birthAgeDays", String.valueOf(birthAgeDays))
								.addCustomTargeting("eldestBirthAgeDays", String.valueOf(eldestBirthAgeDays))
								.addCustomTargeting("eldestBirthAgeMonth", String.valueOf(eldestBirthAgeMonth))
								.addCustomTargeting("eldestBirthAgeWeek", String.valueOf(eldestBirthAgeWeek))
								.addCustomTargeting("shareStatus", String.valueOf(shareStatus))
								.addCustomTargeting("familyShareStatus", String.valueOf(familyShareStatus))
								.addCustomTargeting("milpocheStatus", String.valueOf(milpocheCampaginStatus))
								.addCustomEventExtrasBundle(DfpFiveCustomEventAdapter.class, getCustomEventExtras())
								.build();
						_bannerView.loadAd(request);
					}
				}

				@Override
				public void onSuccess(DTBAdResponse dtbAdResponse) {

					if (_isDFPRequest) {
						_isDFPRequest = false;
					}

					// The builder starts from the APS bid response, and the Criteo bids, targeting
					// and extras are added on top.
					PublisherAdRequest.Builder builder = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(dtbAdResponse);

					setCriteoRequest(builder);
					PublisherAdRequest request = builder
							.addCustomTargeting("appVersion", String.valueOf(appVersion))
							.addCustomTargeting("lang", lang)
							.addCustomTargeting("gender", String.valueOf(gender))
							.addCustomTargeting("days", String.valueOf(days))
							.addCustomTargeting("month", String.valueOf(month))
							.addCustomTargeting("week", String.valueOf(week))
							.addCustomTargeting("weekModDay", String.valueOf(weekModDay))
							.addCustomTargeting("adEnableFlag", String.valueOf(adEnableFlag))
							.addCustomTargeting("journalStatus", String.valueOf(journalStatus))
							.addCustomTargeting("birthFlag", String.valueOf(birthFlag))
							.addCustomTargeting("birthAgeDays", String.valueOf(birthAgeDays))
							.addCustomTargeting("eldestBirthAgeDays", String.valueOf(eldestBirthAgeDays))
							.addCustomTargeting("eldestBirthAgeMonth", String.valueOf(eldestBirthAgeMonth))
							.addCustomTargeting("eldestBirthAgeWeek", String.valueOf(eldestBirthAgeWeek))
							.addCustomTargeting("shareStatus", String.valueOf(shareStatus))
							.addCustomTargeting("familyShareStatus", String.valueOf(familyShareStatus))
							.addCustomTargeting("milpocheStatus", String.valueOf(milpocheCampaginStatus))
							.addCustomEventExtrasBundle(DfpFiveCustomEventAdapter.class, getCustomEventExtras())
							.build();
					_bannerView.loadAd(request);
				}
			};
			// The banner request is sent only from the callback, after APS answers.
			_adLoader.loadAd(callback);
		}
	}

	public PublisherAdView getBannerView() {
		return _bannerView;
	}

	public void hide()
	{
		// A hidden banner still finishes loading, but onAdLoaded then skips fitting and reporting.
		_bannerView.setVisibility(View.GONE);
		stop();
	}

	public void show()
	{
		_bannerView.setVisibility(View.VISIBLE);
	}

	public void pause()
	{
		_bannerView.pause();
	}

	public void resume()
	{
		_bannerView.resume();
	}
	
	public void stop()
	{
	}

	public void setCriteoRequest(PublisherAdRequest.Builder publisherAdRequestBuilder) {
		com.criteo.publisher.model.AdSize size = null;
		// Criteo bids are requested only for banner and medium rectangle sizes
		if (_adSize == AdSizeBanner) {
			size = new com.criteo.publisher.model.AdSize(320,50);
		} else if (_adSize == AdSizeMediumRectangle) {
			size = new com.criteo.publisher.model.AdSize(300,250);
		}

		if( size != null) {
			// Criteo bid keys are added to the same builder under the banner's ad unit id.
			BannerAdUnit criteoRequest = new BannerAdUnit(_bannerView.getAdUnitId(),size);
			Criteo.getInstance().setBidsForAdUnit(publisherAdRequestBuilder,criteoRequest);
		}
	}

	public void setFrame(int x, int y, int w, int h)
	{
		posX = x;
		posY = y;
		frameWidth = w;
		frameHeight = h;

		// After the no-argument constructor the view is null, so the frame is only stored.
		if(_bannerView != null) {
			fitAd();
		}
	}

	/**
	 * Scales the ad to fit the frame without enlarging it. A 960x150 px ad in a 640x200 frame
	 * gives scaleX 0.667 and scaleY 1.333, so the scale is 0.667. A zero frame, as before any
	 * setFrame call, gives scale 0.
	 */
	public void fitAd() {
		// set LayoutParams
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Horizontal placement comes from the centre gravity; only posY is applied as an offset.
		params.gravity = Gravity.CENTER_HORIZONTAL;
		_bannerView.setLayoutParams(params);

		// set Scale
		int adWidth = _bannerView.getAdSize().getWidthInPixels(Cocos2dxHelper.getActivity());
		int adHeight = _bannerView.getAdSize().getHeightInPixels(Cocos2dxHelper.getActivity());

		float scaleX = (float)frameWidth / (float)adWidth;
		float scaleY = (float)frameHeight / (float)adHeight;
		float fScale = Math.min(scaleX, scaleY);
		if(1.0f < fScale) {fScale = 1.0f;}
		_bannerView.setScaleX(fScale);
		_bannerView.setScaleY(fScale);

		// Y軸の移動
		float diffY = 0.5f * ((((float)adHeight) - (((float)adHeight) * fScale)));

		// Scaling keeps the view's centre fixed, so the top moves down by half the lost height. In
		// the example that is 0.5 × (150 − 100) = 25, and subtracting it puts the scaled top at
		// posY.
		_bannerView.setTranslationY((float)posY - diffY);
	}

	public void setSetup(boolean b)
	{
		_isSetup = b;
	}
}
