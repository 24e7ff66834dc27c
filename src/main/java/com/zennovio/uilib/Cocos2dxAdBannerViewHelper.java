/*
 * Keeps the ad banners that native code creates, each under an integer index, and carries native
 * requests and ad results between them and the UI thread. createAdBannerView returns an index at
 * once and builds the view later on the UI thread. Every later call for an index is posted to the
 * UI thread as well and looks the banner up in bannerViews, doing nothing when the index is
 * absent. Posted work runs in order, so a call made after createAdBannerView finds its view once
 * the view was registered. pause, resume and destroy instead walk all banners on the caller's
 * thread.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ResizeLayout;

/**
 * Static registry from tag index to banner. All state is static, so the constructor must run
 * before any other method, or bannerViews and mFrameLayout are null.
 */
@SuppressLint("InlinedApi")
public class Cocos2dxAdBannerViewHelper {
	private static final String TAG = Cocos2dxAdBannerViewHelper.class.getSimpleName();

	/**
	 * Layout that banners are added to and removed from; only the constructor sets it.
	 */
	private static ResizeLayout mFrameLayout = null;
    private static SparseArray<Cocos2dxAdBannerView> bannerViews = null;
    /**
     * Next index to hand out. It only grows, so an index is never handed out twice.
     */
    private static int viewTag = 0;
	
	/**
	 * A second construction points the helper at the new layout and starts with an empty registry.
	 */
	public Cocos2dxAdBannerViewHelper(ResizeLayout a_mFrameLayout){
		mFrameLayout = a_mFrameLayout;
		bannerViews = new SparseArray<Cocos2dxAdBannerView>();
	}
	
	/**
	 * Runs on the UI thread and drops the callback if the view was removed in the meantime.
	 */
	public static void _didFailToReceiveAdWithError(final int index){
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	Cocos2dxAdBannerView adView = bannerViews.get(index);
		    	if (adView != null){
		    		didFailToReceiveAdWithError(index);
		    	}
			}
		});
    }
	
	public static void _didReceiveAd(final int index){
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxAdBannerView adView = bannerViews.get(index);
		    	if (adView != null){
		    		didReceiveAd(index);
		    	}
			}
		});
    }

	/**
	 * Returns the index at once while the view is built on the UI thread, like
	 * Cocos2dxAPSAdBannerViewHelper.createAPSAdBannerView.
	 */
	public static int createAdBannerView(final String dfpAdUnitID, final int adSize, final String apsSlotId, final int apsRefresh) {
	    // タグ発行
        final int index = viewTag;
        
        // The posted task uses the captured index, because viewTag will already have moved on when
        // the task runs.
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Cocos2dxAdBannerView adView = new Cocos2dxAdBannerView(index, dfpAdUnitID, adSize, apsSlotId, apsRefresh);
	                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
	                        LayoutParams.WRAP_CONTENT,
	                        LayoutParams.WRAP_CONTENT);
	                
	                mFrameLayout.addView(adView.getBannerView(), layout);
	                // The banner is registered only after its view is in the layout, so any banner
	                // that a lookup finds is already attached.
	                bannerViews.put(index, adView);
				} catch (Exception e) {
				}
			}
		});
        
	    // タグインクリメント
	    viewTag++;
	    // This equals index: the first call returns 0 and leaves viewTag at 1, and the next call
	    // returns 1.
	    return viewTag - 1;
    }
	
	public static void destroy() {
        // Runs directly on the calling thread rather than being posted, as pause and resume also
        // do.
        for (int i = 0; i < bannerViews.size(); i++) {
            Cocos2dxAdBannerView item = bannerViews.valueAt(i);
            if (item != null) {
                item.destroy();
            }
        }
    }
	
	/**
	 * Implemented in native code. The index is the one createAdBannerView returned.
	 */
	private static native void didFailToReceiveAdWithError(int index);
	
	/**
	 * Native counterpart of _didReceiveAd, reached only while the index is still registered.
	 */
	private static native void didReceiveAd(int index);
	
	/**
	 * Called from setFrame once per banner, before that banner's first frame is applied.
	 */
	private static native void didSetupAd(int index);
	
	public static void hide(final int index) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxAdBannerView adView = bannerViews.get(index);
				if (adView != null){
        			adView.hide();
				}
			}
		});
    }
	
	/**
	 * Passes every targeting value unchanged to the banner's own load; nothing is checked here.
	 */
	public static void load(final int index, final int appVersion, final String lang, final int gender, final int days, final int month, final int week, final int weekModDay,
							final int adEnableFlag, final int journalStatus, final int birthFlag, final int birthAgeDays, final int eldestBirthAgeDays, final int eldestBirthAgeMonth, final int eldestBirthAgeWeek,
							final int shareStatus, final int familyShareStatus, final int milpocheCampaginStatus) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Cocos2dxAdBannerView adView = bannerViews.get(index);
            	if (adView != null){
            		adView.load(appVersion, lang, gender, days, month, week, weekModDay, adEnableFlag, journalStatus, birthFlag, birthAgeDays, eldestBirthAgeDays,
            				eldestBirthAgeMonth, eldestBirthAgeWeek, shareStatus, familyShareStatus, milpocheCampaginStatus);
            	}
            }
        });
    }

    public static void pause() {
        for (int i = 0; i < bannerViews.size(); i++) {
            Cocos2dxAdBannerView bannerView = bannerViews.valueAt(i);
            if (bannerView != null) {
                bannerView.pause();
            }
        }
    }
	
    /**
     * Stops the APS loader first, then takes the banner out of the layout and destroys it.
     */
    public static void removeAdBannerView(final int index){
    	Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxAdBannerView adView = bannerViews.get(index);
		    	if (adView != null){
		    		// The banner leaves the registry before teardown, so callbacks posted later
		    		// for this index find nothing and are dropped.
		    		bannerViews.remove(index);
		    		adView.cleanupLoader();
		    		mFrameLayout.removeView(adView.getBannerView());
		    		adView.destroy();
		    	}
			}
		});
    }

    public static void resume() {
        for (int i = 0; i < bannerViews.size(); i++) {
            Cocos2dxAdBannerView bannerView = bannerViews.valueAt(i);
            if (bannerView != null) {
                bannerView.resume();
            }
        }
    }
	
	/**
	 * The first setFrame for a view reports setup to native code once, before the frame is
	 * applied.
	 */
	public static void setFrame(final int index, final int posX, final int posY, final int frameWidth, final int frameHeight) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxAdBannerView adView = bannerViews.get(index);
				if (adView != null){
					// The setup flag is kept on the banner itself, so a new banner made under a
					// new index reports setup again.
					if (!adView.isSetup()) {
                        didSetupAd(index);
                        adView.setSetup(true);
                    }
        			adView.setFrame(posX, posY, frameWidth, frameHeight);
				}
			}
		});
    }
	
	public static void show(final int index) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxAdBannerView adView = bannerViews.get(index);
				if (adView != null){
        			adView.show();
				}
			}
		});
    }
}
