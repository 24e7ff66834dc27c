/*
 * Static registry and thread bridge between native Cocos2d-x code and the template loaders, keyed
 * by integer tags. Calls from native code create, load, click, record or remove a loader by
 * posting work to the activity's UI thread. Results from loaders come back through the underscored
 * methods, which forward to the native methods only while the tag is still registered. The loaders
 * map is created only by the constructor, so an instance must exist before any static method runs.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("InlinedApi")
public class Cocos2dxAdNativeTemplateLoaderHelper {
	/**
	 * Implemented in native code; index is the loader tag and no is the slot number within the ad.
	 */
	native private static void didReceiveAd(int index,int no,String headLine,String body,String appName,String bannerText,String actionText,byte[] buff,int length,float width,float height);
	native private static void didListReceiveAd(int index,int no,String headLine,String decorative,String titleName,String body,String appName,String campaignName,String adMarkType,int order,byte[] buff,int length,float width,float height);
	native private static void didFailToReceiveAdWithError(int index);
	native private static void didHookEvent(int index,int eventNo,String param);

	public Cocos2dxAdNativeTemplateLoaderHelper(){
		loaders=new SparseArray<Cocos2dxAdNativeTemplateLoader>();
	}

	/**
	 * Returns the tag at once, while the loader is built and registered later on the UI thread.
	 * Calls that later post through runOnUiThread run after that work, so they find the loader.
	 * Tags count up from 0 and are not reused after removal.
	 */
	public static int createAdNativeTemplateLoader(String templateId,String adUnitID){
		final int index=loaderTag;
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=new Cocos2dxAdNativeTemplateLoader(index,templateId,adUnitID);
				loaders.put(index,tpLoader);
			}
		});
		loaderTag++;
		return index;
	}

	/**
	 * Each callback wrapper posts to the UI thread and drops the result if the tag was removed in
	 * the meantime.
	 */
	public static void _didFailToReceiveAdWithError(int index){
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=loaders.get(index);
				if(tpLoader!=null){
					Cocos2dxAdNativeTemplateLoaderHelper.didFailToReceiveAdWithError(index);
				}
			}
		});
	}

	/**
	 * width and height arrive as the bitmap's int pixel sizes and are widened to float.
	 */
	public static void _didReceiveAd(int index,int no,String headline,String body,String appName,String bannerText,String actionText,byte[] buff,int length,float width,float height){
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=loaders.get(index);
				if(tpLoader!=null){
					Cocos2dxAdNativeTemplateLoaderHelper.didReceiveAd(index,no,headline,body,appName,bannerText,actionText,buff,length,width,height);
				}
			}
		});
	}

	public static void _didListReceiveAd(int index,int no,String headLine,String decorative,String title,String body,String appName,String campaignName,String adMarkType,int order,byte[] buff,int length,float width,float height){
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=loaders.get(index);
				if(tpLoader!=null){
					Cocos2dxAdNativeTemplateLoaderHelper.didListReceiveAd(index,no,headLine,decorative,title,body,appName,campaignName,adMarkType,order,buff,length,width,height);
				}
			}
		});
	}

	public static void _didHookEvent(int index,int eventNo,String param){
		// Unlike the other callbacks, this one calls native code directly on the calling thread
		// instead of posting.
		Cocos2dxAdNativeTemplateLoader tpLoader=loaders.get(index);
		if(tpLoader!=null){
			Cocos2dxAdNativeTemplateLoaderHelper.didHookEvent(index,eventNo,param);
		}
	}
	
	public static void load(int index,int appVersion,String lang,int gender,int days,int month,int week,int weekModDay,int adEnableFlag,int journalStatus,int birthFlag,int birthAgeDays,int eldestBirthAgeDays,int eldestBirthAgeMonth,int eldestBirthAgeWeek,int shareStatus,int familyShareStatus,int milpocheCampaginStatus){
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=loaders.get(index);
				if(tpLoader!=null){
					tpLoader.load(appVersion,lang,gender,days,month,week,weekModDay,adEnableFlag,journalStatus,birthFlag,birthAgeDays,eldestBirthAgeDays,eldestBirthAgeMonth,eldestBirthAgeWeek,shareStatus,familyShareStatus,milpocheCampaginStatus);
				}
			}
		});
	}
	public static void performClick(int index,int asset){
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=loaders.get(index);
				if(tpLoader!=null){
					tpLoader.performClick(asset);
				}
			}
		});
	}
	public static void recordImpression(int index){
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=loaders.get(index);
				if(tpLoader!=null){
					tpLoader.recordImpression();
				}
			}
		});	
	}
	/**
	 * Only unregisters the tag; the loader's requests are not cancelled, but any result arriving
	 * later is dropped by the lookups above.
	 */
	public static void removeAdNativeTemplateLoader(int index){
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=loaders.get(index);
				if(tpLoader!=null){
					loaders.remove(index);
				}
			}
		});
	}

	private static SparseArray<Cocos2dxAdNativeTemplateLoader> loaders;

	/**
	 * Next tag to hand out; it is read and incremented on the caller's thread, not the UI thread.
	 */
	private static int loaderTag=0;
	private static final String TAG="Cocos2dxAdNativeTemplateLoaderHelper";

	/**
	 * Compared against a loader's template id to choose its layout; DFP_CASE_NATIVE_TEMPLATE_ID
	 * and DFP_NATIVE_POPUP match no branch and get the default single-ad layout.
	 */
	public static final String DFP_IMAGE_NATIVE_TEMPLATE_ID="11868890";
	public static final String DFP_CASE_NATIVE_TEMPLATE_ID="11745319";
	public static final String DFP_LIST_NATIVE_TEMPLATE_ID="11847194";
	public static final String DFP_CASE_NATIVE_CAROUSEL_TEMPLATE_ID="11745307";
	/**
	 * Holds the same value as the carousel id, so loaders made with either constant take the
	 * five-slot feature branch.
	 */
	public static final String DFP_CASE_NATIVE_FEATURE_TEMPLATE_ID="11745307";
	public static final String DFP_NATIVE_POPUP="11745540";
}
