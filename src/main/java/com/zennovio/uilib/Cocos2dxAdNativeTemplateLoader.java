/*
 * Wraps one Google Mobile Ads custom native template request for a Cocos2d-x game. The constructor
 * builds an AdLoader bound to a template id and a tag, and load sends a request with custom
 * targeting. The loaded callback turns text and image assets into strings plus JPEG bytes and
 * hands them to Cocos2dxAdNativeTemplateLoaderHelper under that tag. The template id picks the
 * layout: one image ad, five feature slots, eleven list slots, or a single ad with headline, body
 * and action text. The last loaded ad is kept so that clicks and impressions act on it.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("InlinedApi")
public class Cocos2dxAdNativeTemplateLoader{

	/**
	 * Leaves every field unset; load needs _adLoader, so only the three-argument constructor gives
	 * a usable loader.
	 */
	public Cocos2dxAdNativeTemplateLoader(){}

	/**
	 * tag is passed back with every helper callback so native code can tell loaders apart; the
	 * AdLoader is built against the current Cocos2d-x activity.
	 */
	public Cocos2dxAdNativeTemplateLoader(int tag,String templateId,String adUnitID){
		_loaderTag=tag;
		_templateId=templateId;
		_adLoader = new AdLoader.Builder(Cocos2dxHelper.getActivity(), adUnitID)
		.forCustomTemplateAd(templateId,
				new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener(){
			@Override
			public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
				// Kept so that performClick, recordImpression and the click listener's non-zero
				// branch act on the most recently loaded ad.
				_nativeCustomTemplateAd=ad;
				Bitmap bitmap;

				// compareTo(...)==0 is string equality; an id matching none of the three named
				// constants falls to the final else branch.
				if(_templateId.compareTo(Cocos2dxAdNativeTemplateLoaderHelper.DFP_IMAGE_NATIVE_TEMPLATE_ID)==0){
					String appName=_nativeCustomTemplateAd.getText("Provider").toString();
					String bannerText=_nativeCustomTemplateAd.getText("AdMark").toString();
					bitmap=((BitmapDrawable)_nativeCustomTemplateAd.getImage("MainImage").getDrawable()).getBitmap();

					ByteArrayOutputStream baos = null;
					try{
						baos=new ByteArrayOutputStream();
						// Encodes as JPEG at quality 100. If compress returns false, or any
						// exception is thrown inside the try, no callback is sent for this ad.
						boolean result=bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
						baos.flush();

						if(result){
							byte[] buff=baos.toByteArray();
							Cocos2dxAdNativeTemplateLoaderHelper._didReceiveAd(_loaderTag,0,"","",appName,bannerText,"",buff,buff.length,bitmap.getWidth(),bitmap.getHeight());
						}
					}catch(Exception e){
					}finally{
						try{
							// The bitmap is recycled whether or not compression succeeded, after
							// its width and height were read for the callback.
							if(bitmap!=null){
								bitmap.recycle();
							}
							if(baos!=null){
								baos.close();
							}
						}catch(IOException e){
						}
					}
				}else if(_templateId.compareTo(Cocos2dxAdNativeTemplateLoaderHelper.DFP_CASE_NATIVE_FEATURE_TEMPLATE_ID)==0){
					// Asset names number slots 1 to 5 but callbacks number them 0 to 4; for
					// example, i=0 reads HeadLine1, Body1 and MainImage1 and reports slot 0.
					for(int i=0;i<5;i++){
						String headLine=_nativeCustomTemplateAd.getText("HeadLine"+(i+1)).toString();
						// An empty headline marks an unused slot, which is still reported with
						// empty strings, a null buffer and zero sizes so that native code hears
						// about every slot.
						if(headLine.length()==0){
							Cocos2dxAdNativeTemplateLoaderHelper._didReceiveAd(_loaderTag,i,"","","","","",null,0,0,0);
						}else{
							String body=_nativeCustomTemplateAd.getText("Body"+(i+1)).toString();
							String appName=_nativeCustomTemplateAd.getText("Provider"+(i+1)).toString();
							String bannerText=_nativeCustomTemplateAd.getText("AdMark"+(i+1)).toString();

							bitmap=((BitmapDrawable)_nativeCustomTemplateAd.getImage("MainImage"+(i+1)).getDrawable()).getBitmap();

							ByteArrayOutputStream baos = null;
							try{
								baos=new ByteArrayOutputStream();
								boolean result=bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
								baos.flush();

								if(result){
									byte[] buff=baos.toByteArray();
									Cocos2dxAdNativeTemplateLoaderHelper._didReceiveAd(_loaderTag,i,headLine,body,appName,bannerText,"",buff,buff.length,bitmap.getWidth(),bitmap.getHeight());
								}
							}catch(Exception e){
							}finally{
								try{
									if(bitmap!=null){
										bitmap.recycle();
									}
									if(baos!=null){
										baos.close();
									}
								}catch(IOException e){
								}
							}
						}
					}
				}else if(_templateId.compareTo(Cocos2dxAdNativeTemplateLoaderHelper.DFP_LIST_NATIVE_TEMPLATE_ID)==0){
					// i runs from 0 to 10, so this template produces eleven list callbacks, with
					// slots 0 to 9 read from Title1 to Title10 and their sibling assets.
					for(int i=0;i<11;i++){
						if(i<10){
							String title=_nativeCustomTemplateAd.getText("Title"+(i+1)).toString();
							// For lists an empty Title, not an empty HeadLine, marks an unused
							// slot.
							if(title.length()==0){
								Cocos2dxAdNativeTemplateLoaderHelper._didListReceiveAd(_loaderTag,i,"","","","","","","",0,null,0,0,0);
							}else{
								String headLine=_nativeCustomTemplateAd.getText("HeadLine"+(i+1)).toString();
								String decorative=_nativeCustomTemplateAd.getText("Decorative"+(i+1)).toString();
								String body=_nativeCustomTemplateAd.getText("Body"+(i+1)).toString();
								String appName=_nativeCustomTemplateAd.getText("Provider"+(i+1)).toString();
								String campaignName=_nativeCustomTemplateAd.getText("AdMark"+(i+1)).toString();
								String adMarkType=_nativeCustomTemplateAd.getText("AdMarkType"+(i+1)).toString();
								String order=_nativeCustomTemplateAd.getText("Order"+(i+1)).toString();

								bitmap=((BitmapDrawable)_nativeCustomTemplateAd.getImage("MainImage"+(i+1)).getDrawable()).getBitmap();

								ByteArrayOutputStream baos=null;
								try{
									baos=new ByteArrayOutputStream();
									boolean result=bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
									baos.flush();

									if(result){
										byte[] buff=baos.toByteArray();
										// Order is parsed inside the try, so a non-numeric Order
										// text throws NumberFormatException; it is swallowed, and
										// that slot gets no callback.
										Cocos2dxAdNativeTemplateLoaderHelper._didListReceiveAd(_loaderTag,i,headLine,decorative,title,body,appName,campaignName,adMarkType,Integer.parseInt(order),buff,buff.length,bitmap.getWidth(),bitmap.getHeight());
									}
								}catch(Exception e){
								}finally{
									try{
										if(bitmap!=null){
											bitmap.recycle();
										}
										if(baos!=null){
											baos.close();
										}
									}catch(IOException e){
									}
								}
							}
						}else{
							// The last slot is always reported without content.
							Cocos2dxAdNativeTemplateLoaderHelper._didListReceiveAd(_loaderTag,10,"","","","","","","",0,null,0,0,0);
						}
					}
				}else{
					// Default layout for any other template id: a single ad reported as slot 0,
					// together with its action text.
					String headLine=_nativeCustomTemplateAd.getText("HeadLine").toString();
					String body=_nativeCustomTemplateAd.getText("Body").toString();
					String appName=_nativeCustomTemplateAd.getText("Provider").toString();
					String bannerText=_nativeCustomTemplateAd.getText("AdMark").toString();
					// Action may be absent, so null becomes an empty string; both branches leave a
					// String, which makes the later cast hold.
					CharSequence url=_nativeCustomTemplateAd.getText("Action");
					if(url==null){
						url="";
					}else{
						url=url.toString();
					}
					bitmap=((BitmapDrawable)_nativeCustomTemplateAd.getImage("MainImage").getDrawable()).getBitmap();

					ByteArrayOutputStream baos = null;
					try{
						baos=new ByteArrayOutputStream();
						boolean result=bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
						baos.flush();

						if(result){
							byte[] buff=baos.toByteArray();
							Cocos2dxAdNativeTemplateLoaderHelper._didReceiveAd(_loaderTag,0,headLine,body,appName,bannerText,(String)url,buff,buff.length,bitmap.getWidth(),bitmap.getHeight());
						}
					}catch(Exception e){
					}finally{
						try{
							if(bitmap!=null){
								bitmap.recycle();
							}
							if(baos!=null){
								baos.close();
							}
						}catch(IOException e){
						}
					}
				}
			}
		},
		new NativeCustomTemplateAd.OnCustomClickListener(){
			@Override
			public void onCustomClick(NativeCustomTemplateAd ad, String asset) {
				String hookedEventNo;

				// For lists the slot comes from the asset name after its first three characters,
				// so asset URL3 reads HookEventNo3; a name of three characters or fewer, such as
				// URL, uses event 0.
				if(_templateId.compareTo(Cocos2dxAdNativeTemplateLoaderHelper.DFP_LIST_NATIVE_TEMPLATE_ID)==0){
					if(asset.length()<=3){
						hookedEventNo="0";
					}else{
						CharSequence cs=ad.getText("HookEventNo"+asset.substring(3));
						hookedEventNo=cs.toString();
					}
				}else{
					CharSequence cs=ad.getText("HookEventNo");
					hookedEventNo=cs.toString();
				}

				// Event 0 opens the asset's URL; any other event is forwarded to native code.
				if(hookedEventNo.compareTo("0")==0){
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getText(asset).toString()));
					Cocos2dxHelper.getActivity().startActivity(i);
				}else{
					// Reads the stored _nativeCustomTemplateAd rather than the ad passed in, and
					// the event number must be a decimal string or parseInt throws.
					String arg=_nativeCustomTemplateAd.getText(asset).toString();
					String argument
					=arg.length()>0?arg:"";
					Cocos2dxAdNativeTemplateLoaderHelper._didHookEvent(_loaderTag, Integer.parseInt(hookedEventNo),argument);
				}
			}
		})
		.withAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
			@Override
			public void onAdFailedToLoad(int arg0) {
				// The only listener hook that reports to native code; the others just call through
				// to AdListener.
				Cocos2dxAdNativeTemplateLoaderHelper._didFailToReceiveAdWithError(_loaderTag);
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
		})
		.withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build())
		.build();
	}

	/**
	 * Each int is sent as its decimal string under a key named after the parameter, except
	 * milpocheCampaginStatus, which goes under milpocheStatus; for example, gender 2 becomes
	 * gender="2".
	 */
	public void load(int appVersion,String lang,int gender,int days,int month,int week,int weekModDay,int adEnableFlag,int journalStatus,int birthFlag,int birthAgeDays,int eldestBirthAgeDays,int eldestBirthAgeMonth,int eldestBirthAgeWeek,int shareStatus,int familyShareStatus,int milpocheCampaginStatus){
		PublisherAdRequest adRequest=new PublisherAdRequest.Builder()
		.addCustomTargeting("appVersion",String.valueOf(appVersion))
		.addCustomTargeting("lang",lang)
		.addCustomTargeting("gender",String.valueOf(gender))
		.addCustomTargeting("days",String.valueOf(days))
		.addCustomTargeting("month",String.valueOf(month))
		.addCustomTargeting("week",String.valueOf(week))
		.addCustomTargeting("weekModDay",String.valueOf(weekModDay))
		.addCustomTargeting("adEnableFlag",String.valueOf(adEnableFlag))
		.addCustomTargeting("journalStatus",String.valueOf(journalStatus))
		.addCustomTargeting("birthFlag",String.valueOf(birthFlag))
		.addCustomTargeting("birthAgeDays",String.valueOf(birthAgeDays))
		.addCustomTargeting("eldestBirthAgeDays",String.valueOf(eldestBirthAgeDays))
		.addCustomTargeting("eldestBirthAgeMonth",String.valueOf(eldestBirthAgeMonth))
		.addCustomTargeting("eldestBirthAgeWeek",String.valueOf(eldestBirthAgeWeek))
		.addCustomTargeting("shareStatus",String.valueOf(shareStatus))
		.addCustomTargeting("familyShareStatus",String.valueOf(familyShareStatus))
		.addCustomTargeting("milpocheStatus",String.valueOf(milpocheCampaginStatus))
		.build();
		// Each call sends a new request on the same AdLoader; a later successful load replaces the
		// stored ad and reports all of its slots again.
		_adLoader.loadAd(adRequest);
	}
	public void performClick(int asset){
		try{
			// -1 clicks the unnumbered URL asset and other values address numbered ones, so 3
			// clicks URL3. Exceptions are swallowed, including the one thrown when no ad has
			// loaded yet.
			if(asset==-1){
				_nativeCustomTemplateAd.performClick("URL");
			}else{
				_nativeCustomTemplateAd.performClick("URL"+asset);
			}
		}catch(Exception e){

		}
	}
	public void recordImpression(){
		// Needs a loaded ad, because _nativeCustomTemplateAd is set only in the loaded callback
		// and nothing here catches.
		_nativeCustomTemplateAd.recordImpression();
	}

	private AdLoader _adLoader;
	private NativeCustomTemplateAd _nativeCustomTemplateAd;
	private int _loaderTag;
	private String _templateId;

	private static final String TAG="Cocos2dxAdNativeTemplateLoader";
}
