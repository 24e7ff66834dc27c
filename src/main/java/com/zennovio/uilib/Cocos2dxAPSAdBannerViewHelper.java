/*
 * Static bridge between native Cocos2d-x code and banner instances, kept in a SparseArray keyed by
 * tags that createAPSAdBannerView issues. Most entry points post to the UI thread, look up the tag
 * and ignore unknown ones. Banner callbacks come back through the underscore methods, which call
 * the native methods only while the tag is still registered. The constructor must run before any
 * static method, because it creates the registry and stores the layout that banners are added to.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdRegistration;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ResizeLayout;

@SuppressLint("InlinedApi")
public class Cocos2dxAPSAdBannerViewHelper {
	private static final String TAG = Cocos2dxAPSAdBannerViewHelper.class.getSimpleName();

	private static ResizeLayout mFrameLayout = null;
    private static SparseArray<Cocos2dxAPSAdBannerView> bannerViews = null;
    private static int viewTag = 0;
	
	/**
	 * Each construction replaces both statics, starting a new empty registry.
	 */
	public Cocos2dxAPSAdBannerViewHelper(ResizeLayout a_mFrameLayout){
		mFrameLayout = a_mFrameLayout;
		bannerViews = new SparseArray<Cocos2dxAPSAdBannerView>();
	}
	
	/**
	 * Runs on the UI thread; if the banner was removed before this runs, native code is not
	 * notified.
	 */
	public static void _didFailToReceiveAdWithError(final int index){
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	Cocos2dxAPSAdBannerView adView = bannerViews.get(index);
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
				Cocos2dxAPSAdBannerView adView = bannerViews.get(index);
		    	if (adView != null){
		    		didReceiveAd(index);
		    	}
			}
		});
    }
	
	/**
	 * Unlike the other entry points, this runs on the caller's thread without posting.
	 */
	public static void _didSetupAd(int index){
		Cocos2dxAPSAdBannerView adView = bannerViews.get(index);
    	if (adView != null){
    		didSetupAd(index);
    	}
    }

	/**
	 * The tag is returned before the view exists. Later calls posted from the same thread run
	 * after this runnable, so they find it. If construction throws, the tag is never registered
	 * and every call for it is ignored. First call: index 0, viewTag becomes 1, returns 0.
	 */
	public static int createAPSAdBannerView(final String adUnitId, final String slotId, final int adSize) {
	    // タグ発行
        final int index = viewTag;
        
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Cocos2dxAPSAdBannerView adView = new Cocos2dxAPSAdBannerView(index, adUnitId, slotId, adSize);
	                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
	                        LayoutParams.WRAP_CONTENT,
	                        LayoutParams.WRAP_CONTENT);
	                
	                mFrameLayout.addView(adView.getBannerView(), layout);
	                bannerViews.put(index, adView);
				} catch (Exception e) {
				}
			}
		});
        
	    // タグインクリメント
	    viewTag++;
	    return viewTag - 1;
    }
	
	/**
	 * Destroys each view but leaves it in the registry and layout.
	 */
	public static void destroy() {
        for (int i = 0; i < bannerViews.size(); i++) {
            Cocos2dxAPSAdBannerView item = bannerViews.valueAt(i);
            if (item != null) {
                item.destroy();
            }
        }
    }
	
	private static native void didFailToReceiveAdWithError(int index);
	
	private static native void didReceiveAd(int index);
	
	private static native void didSetupAd(int index);
	
	public static void hide(final int index) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxAPSAdBannerView adView = bannerViews.get(index);
				if (adView != null){
        			adView.hide();
				}
			}
		});
    }
	
	/**
	 * Registers the APS app key with the activity on the UI thread.
	 */
	public static void initialize(final String appKey){
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	AdRegistration.getInstance(appKey, Cocos2dxHelper.getActivity());
			}
		});
    }
	
	public static void load(final int index, final int appVersion, final String lang, final int gender, final int days, final int month, final int week, final int weekModDay, final int adEnableFlag, final int journalStatus, final int milpocheCampaginStatus) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Cocos2dxAPSAdBannerView adView = bannerViews.get(index);
            	if (adView != null){
            		adView.load(appVersion, lang, gender, days, month, week, weekModDay, adEnableFlag, journalStatus, milpocheCampaginStatus);
            	}
            }
        });
    }

    /**
     * Runs on the caller's thread and visits every registered banner.
     */
    public static void pause() {
        for (int i = 0; i < bannerViews.size(); i++) {
            Cocos2dxAPSAdBannerView bannerView = bannerViews.valueAt(i);
            if (bannerView != null) {
                bannerView.pause();
            }
        }
    }
	
    /**
     * Unregisters first, so callbacks that arrive late for this tag are dropped, then detaches the
     * view and destroys it.
     */
    public static void removeAPSAdBannerView(final int index){
    	Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxAPSAdBannerView adView = bannerViews.get(index);
		    	if (adView != null){
		    		bannerViews.remove(index);
		    		mFrameLayout.removeView(adView.getBannerView());
		    		adView.destroy();
		    	}
			}
		});
    }

    public static void resume() {
        for (int i = 0; i < bannerViews.size(); i++) {
            Cocos2dxAPSAdBannerView bannerView = bannerViews.valueAt(i);
            if (bannerView != null) {
                bannerView.resume();
            }
        }
    }
	
	public static void setFrame(final int index, final int posX, final int posY, final int frameWidth, final int frameHeight) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxAPSAdBannerView adView = bannerViews.get(index);
				if (adView != null){
					// The first frame for a tag sends didSetupAd, and the flag keeps later frames
					// from sending it again.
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
				Cocos2dxAPSAdBannerView adView = bannerViews.get(index);
				if (adView != null){
        			adView.show();
				}
			}
		});
    }
	
    /**
     * Stops DTB auto-refresh without hiding the view.
     */
    public static void stop(final int index){
    	Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxAPSAdBannerView adView = bannerViews.get(index);
		    	if (adView != null){
		    		adView.stop();
		    	}
			}
		});
    }
}
