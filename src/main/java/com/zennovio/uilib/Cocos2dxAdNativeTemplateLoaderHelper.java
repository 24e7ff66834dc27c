package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("InlinedApi")
public class Cocos2dxAdNativeTemplateLoaderHelper {
	/**
	 * Implemented in native code. Only the underscore-prefixed wrappers below call these, and only
	 * while the tag is still registered.
	 */
	native private static void didReceiveAd(int index,int no,String headLine,String body,String appName,String bannerText,String actionText,byte[] buff,int length,float width,float height);
	native private static void didListReceiveAd(int index,int no,String headLine,String decorative,String titleName,String body,String appName,String campaignName,String adMarkType,int order,byte[] buff,int length,float width,float height);
	native private static void didFailToReceiveAdWithError(int index);
	native private static void didHookEvent(int index,int eventNo,String param);

	/**
	 * Must be constructed before any static method runs, since this is the only place the shared
	 * registry is created. Constructing it again discards all registered loaders.
	 */
	public Cocos2dxAdNativeTemplateLoaderHelper(){
		loaders=new SparseArray<Cocos2dxAdNativeTemplateLoader>();
	}

	/**
	 * The tag is returned at once, but the loader is registered later on the UI thread. Calls that
	 * also go through runOnUiThread afterwards are queued behind the registration.
	 */
	public static int createAdNativeTemplateLoader(String templateId,String adUnitID){
		final String templateIdStr=templateId;
		final int index=loaderTag;
		final String adUnitIdStr=adUnitID;
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=new Cocos2dxAdNativeTemplateLoader(index,templateIdStr,adUnitIdStr);
				loaders.put(index,tpLoader);
			}
		});
		// Tags only increase and are never reused, so a removed tag cannot match a newer loader.
		loaderTag++;
		return index;
	}

	public static void _didFailToReceiveAdWithError(int index){
		final int idx=index;
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// A null lookup means the loader was removed, so the result is dropped instead of
				// reaching native code.
				Cocos2dxAdNativeTemplateLoader tpLoader=(Cocos2dxAdNativeTemplateLoader)loaders.get(idx);
				if(tpLoader!=null){
					Cocos2dxAdNativeTemplateLoaderHelper.didFailToReceiveAdWithError(idx);
				}
			}
		});
	}

	public static void _didReceiveAd(int index,int no,String headline,String body,String appName,String bannerText,String actionText,byte[] buff,int length,float width,float height){
		final int idx=index;
		final int number=no;
		final String headLineStr=headline;
		final String bodyStr=body;
		final String appNameStr=appName;
		final String bannerStr=bannerText;
		final String actionStr=actionText;
		final byte[] buffer=buff;
		final int len=length;
		final float w=width;
		final float h=height;

		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=(Cocos2dxAdNativeTemplateLoader)loaders.get(idx);
				if(tpLoader!=null){
					Cocos2dxAdNativeTemplateLoaderHelper.didReceiveAd(idx,number,headLineStr,bodyStr,appNameStr,bannerStr,actionStr,buffer,len,w,h);
				}
			}
		});
	}

	public static void _didListReceiveAd(int index,int no,String headLine,String decorative,String title,String body,String appName,String campaignName,String adMarkType,int order,byte[] buff,int length,float width,float height){
		final int idx=index;
		final int number=no;
		final String headLineStr=headLine;
		final String bodyStr=body;
		final String titleStr=title;
		final String appNameStr=appName;
		final String campaignNameStr=campaignName;
		final String decorativeStr=decorative;
		final String adMarkTypeStr=adMarkType;
		final int ord=order;
		final byte[] buffer=buff;
		final int len=length;
		final float w=width;
		final float h=height;
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=(Cocos2dxAdNativeTemplateLoader)loaders.get(idx);
				if(tpLoader!=null){
					Cocos2dxAdNativeTemplateLoaderHelper.didListReceiveAd(idx,number,headLineStr,decorativeStr,titleStr,bodyStr,appNameStr,campaignNameStr,adMarkTypeStr,ord,buffer,len,w,h);
				}
			}
		});
	}

	/**
	 * Unlike the other wrappers, this runs directly on the calling thread, which is the ad click
	 * callback.
	 */
	public static void _didHookEvent(int index,int eventNo,String param){
		int idx=index;
		int number=eventNo;
		String paramStr=param;
		
		Cocos2dxAdNativeTemplateLoader tpLoader=(Cocos2dxAdNativeTemplateLoader)loaders.get(idx);
		if(tpLoader!=null){
			Cocos2dxAdNativeTemplateLoaderHelper.didHookEvent(idx,number,paramStr);
		}
	}
	
	public static void load(int index,int appVersion,String lang,int gender,int days,int month,int week,int weekModDay,int adEnableFlag,int journalStatus,int birthFlag,int birthAgeDays,int eldestBirthAgeDays,int eldestBirthAgeMonth,int eldestBirthAgeWeek,int shareStatus,int familyShareStatus,int milpocheCampaginStatus){
		final int idx=index;
		final int app=appVersion;
		final String language=lang;
		final int genderParam=gender;
		final int daysParam=days;
		final int monthParam=month;
		final int weekParam=week;
		final int weekModDayParam=weekModDay;
		final int adEnableFlagParam=adEnableFlag;
		final int journalStatusParam=journalStatus;
		final int birthFlagParam=birthFlag;
		final int birthAgeDaysParam=birthAgeDays;
		final int eldestBirthAgeDaysParam=eldestBirthAgeDays;
		final int eldestBirthAgeMonthParam=eldestBirthAgeMonth;
		final int eldestBirthAgeWeekParam=eldestBirthAgeWeek;
		final int shareStatusParam=shareStatus;
		final int familyShareStatusParam=familyShareStatus;
		final int milpocheCampaginStatusParam=milpocheCampaginStatus;
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=(Cocos2dxAdNativeTemplateLoader)loaders.get(idx);
				if(tpLoader!=null){
					tpLoader.load(app,language,genderParam,daysParam,monthParam,weekParam,weekModDayParam,adEnableFlagParam,journalStatusParam,birthFlagParam,birthAgeDaysParam,eldestBirthAgeDaysParam,eldestBirthAgeMonthParam,eldestBirthAgeWeekParam,shareStatusParam,familyShareStatusParam,milpocheCampaginStatusParam);
				}
			}
		});
	}
	public static void performClick(int index,int asset){
		final int idx=index;
		final int assetValue=asset;
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=(Cocos2dxAdNativeTemplateLoader)loaders.get(idx);
				if(tpLoader!=null){
					tpLoader.performClick(assetValue);
				}
			}
		});
	}
	public static void recordImpression(int index){
		final int idx=index;
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=(Cocos2dxAdNativeTemplateLoader)loaders.get(idx);
				if(tpLoader!=null){
					tpLoader.recordImpression();
				}
			}
		});	
	}
	/**
	 * After removal, results still queued for this tag find no loader and are discarded.
	 */
	public static void removeAdNativeTemplateLoader(int index){
		final int idx=index;
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxAdNativeTemplateLoader tpLoader=(Cocos2dxAdNativeTemplateLoader)loaders.get(idx);
				if(tpLoader!=null){
					loaders.remove(idx);
				}
			}
		});
	}

	private static SparseArray<Cocos2dxAdNativeTemplateLoader> loaders;

	private static int loaderTag=0;
	private static final String TAG="Cocos2dxAdNativeTemplateLoaderHelper";

	/**
	 * Template ids are compared to each loader's id to choose how its assets are read.
	 */
	public static final String DFP_IMAGE_NATIVE_TEMPLATE_ID="11868890";
	public static final String DFP_CASE_NATIVE_TEMPLATE_ID="11745319";
	public static final String DFP_LIST_NATIVE_TEMPLATE_ID="11847194";
	public static final String DFP_CASE_NATIVE_CAROUSEL_TEMPLATE_ID="11745307";
	/**
	 * This has the same value as the carousel id, so both ids take the five-slot feature path.
	 */
	public static final String DFP_CASE_NATIVE_FEATURE_TEMPLATE_ID="11745307";
	public static final String DFP_NATIVE_POPUP="11745540";
}
