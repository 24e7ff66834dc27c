/*
 * Bridges cocos2d-x native code and the movie ad views through static methods keyed by integer
 * tags. Native code creates a view to get a tag, then drives it with setFrame, load, show, hide,
 * performClick and the rest. Most of these post work to the UI thread, look the tag up in _views
 * and forward to the view, doing nothing for an unknown tag. Ad results travel the other way
 * through the underscore-prefixed methods, which drop events whose tag was removed and otherwise
 * call the native methods. The constructor must run before any static method, as it sets the
 * shared frame layout and registry.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.google.android.gms.ads.formats.MediaView;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ResizeLayout;

@SuppressLint("InlinedApi")
public class Cocos2dxAdNativeTemplateWithMovieViewHelper {

    private static final String TAG = Cocos2dxAdNativeTemplateWithMovieViewHelper.class.getSimpleName();
    /**
     * The game's root layout; video containers are added to it and removed from it, and its size
     * at placement time sets their size.
     */
    private static ResizeLayout _mFrameLayout;
    /**
     * Next tag to hand out; it starts at 0, grows by one per created view and is not reset by the
     * constructor.
     */
    private static int _viewTag;
    /**
     * Views by tag; posted UI-thread runnables read and write it, while pause, resume, destroy and
     * _didHookEvent read it on the calling thread.
     */
    private static SparseArray<Cocos2dxAdNativeTemplateWithMovieView> _views;
	
    /**
     * Creating another helper replaces the registry, so views registered through an earlier one
     * are no longer reachable by tag.
     */
    public Cocos2dxAdNativeTemplateWithMovieViewHelper(ResizeLayout frameLayout) {
		
        _mFrameLayout = frameLayout;
        _views = new SparseArray<Cocos2dxAdNativeTemplateWithMovieView>();
    }
	
    /**
     * Hops to the UI thread and only then checks the tag, so a failure for a view removed in the
     * meantime is dropped.
     */
    public static void _didFailToReceiveAdWithError(final int tag) {
		
        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
				
                Cocos2dxAdNativeTemplateWithMovieView view = _views.get(tag);
                if ( view != null ) {
                    Cocos2dxAdNativeTemplateWithMovieViewHelper.didFailToReceiveAdWithError(tag);
                }
            }

        });
    }
	
    /**
     * Unlike the other two callbacks, this one checks the tag and calls native code on the
     * caller's own thread without posting.
     */
    public static void _didHookEvent(final int tag, final int no, final String event) {
		
        Cocos2dxAdNativeTemplateWithMovieView view = _views.get(tag);
        if ( view != null ) {
            Cocos2dxAdNativeTemplateWithMovieViewHelper.didHookEvent(tag, no, event);
        }
    }

    /**
     * The image bytes reach native code only if the view is still registered when the posted
     * runnable runs.
     */
    public static void _didReceiveAd(final int tag, final int layout, final String headline, final String body, final String provider, final String adMark, final String urlScheme, final byte[] bytes, final int length, final float width, final float height) {
		
        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
				
                Cocos2dxAdNativeTemplateWithMovieView view = _views.get(tag);
                if ( view != null ) {
                    Cocos2dxAdNativeTemplateWithMovieViewHelper.didReceiveAd(tag, layout, headline, body, provider, adMark, urlScheme, bytes, length, width, height);
                }
            }

        });
    }

    /**
     * Wraps the video in two LinearLayouts. The outer one fills the frame layout; the inner one is
     * as wide but maskPoint pixels shorter and bottom-aligned, so it starts maskPoint pixels down.
     * With a 1080 by 1920 frame and maskPoint 200, the inner box is 1080 by 1720 starting at y
     * 200, and the view's own margins then place it. Removal code relies on this shape, taking the
     * video's grandparent as the outer layout.
     */
    public static void addMediaView(MediaView mediaView, float maskPoint) {

        LinearLayout linearTop = new LinearLayout(Cocos2dxHelper.getActivity());

        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.width = _mFrameLayout.getWidth();
        param.height = _mFrameLayout.getHeight();

        linearTop.setLayoutParams(param);

        LinearLayout linear = new LinearLayout(Cocos2dxHelper.getActivity());

        LayoutParams prams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams.width = _mFrameLayout.getWidth();
        prams.height = _mFrameLayout.getHeight() - (int)maskPoint;
        prams.gravity = Gravity.BOTTOM;
        linear.setLayoutParams(prams);
        linear.addView(mediaView);

        linearTop.addView(linear);

        _mFrameLayout.addView(linearTop);
    }

    /**
     * Takes the containers that addMediaView built around mediaView off the frame layout. A null
     * or unplaced view leaves the layout as it is.
     */
    public static void removeMediaView(MediaView mediaView) {

        if ( mediaView != null && mediaView.getParent() != null ) {
            _mFrameLayout.removeView((View)mediaView.getParent().getParent());
        }
    }

    /**
     * Returns the tag at once, while the view is built later on the UI thread. Follow-up calls for
     * the tag are also posted there, so calls from one thread queue behind the construction. The
     * first call returns 0, the next 1.
     */
    public static int createAdNativeTemplateWithMovieView(final float maskPoint, final String templateId, final String adUnitId) {
		
        // Captured before the increment so the runnable and the return value carry the same tag.
        final int tag = _viewTag;
        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
				
                Cocos2dxAdNativeTemplateWithMovieView view = new Cocos2dxAdNativeTemplateWithMovieView(tag, maskPoint, templateId, adUnitId);
                _views.put(tag, view);
            }

        });
		
        return _viewTag++;
    }
	
    /**
     * Takes every placed video off the frame layout on the calling thread, but leaves the views
     * registered.
     */
    public static void destroy() {
		
        for (int i = 0; i < _views.size(); i++) {
			
            Cocos2dxAdNativeTemplateWithMovieView view = _views.valueAt(i);
            if ( view != null ) {
                removeMediaView(view.getMediaView());
            }
        }
    }
	
    /**
     * Implemented in native code loaded by the app; the underscore-prefixed wrappers above are
     * their only callers here.
     */
    private static native void didFailToReceiveAdWithError(int tag);
    private static native void didHookEvent(int tag, int no, String event);
    private static native void didReceiveAd(int tag, int layout, String headline, String body, String provider, String adMark, String urlScheme, byte[] bytes, int length, float width, float height);
	
    public static void hide(final int tag) {
		
        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
				
                Cocos2dxAdNativeTemplateWithMovieView view = _views.get(tag);
                if ( view != null ) {
                    view.hide();
                }
            }

        });
    }

    public static void load(
        final int tag,
        final int appVersion, final String lang, final int gender, final int days, final int month, final int week, final int weekModDay, final int adEnableFlag, final int journalStatus, final int birthFlag, final int birthAgeDays, final int eldestBirthAgeDays, final int eldestBirthAgeMonth, final int eldestBirthAgeWeek, final int shareStatus, final int familyShareStatus, final int milpocheCampaginStatus) {

        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
				
                Cocos2dxAdNativeTemplateWithMovieView view = _views.get(tag);
                if ( view != null ) {
                    view.load(
                        appVersion, lang, gender, days, month, week, weekModDay, adEnableFlag, journalStatus, birthFlag, birthAgeDays, eldestBirthAgeDays, eldestBirthAgeMonth, eldestBirthAgeWeek, shareStatus, familyShareStatus, milpocheCampaginStatus
					);
                }
            }

        });
    }
	
    /**
     * Runs on the calling thread, unlike the posted per-tag methods, and forwards to every
     * registered view.
     */
    public static void pause() {

        for (int i = 0; i < _views.size(); i++) {
			
            Cocos2dxAdNativeTemplateWithMovieView view = _views.valueAt(i);
            if ( view != null ) {
                view.pause();
            }
        }
    }
	
    /**
     * no is passed through unchanged: -1 selects the plain URL asset, and any other number selects
     * the URL asset with that suffix.
     */
    public static void performClick(final int tag, final int no) {
		
        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
				
                Cocos2dxAdNativeTemplateWithMovieView view = _views.get(tag);
                if ( view != null ) {
                    view.performClick(no);
                }
            }
        });
    }
	
    public static void recordImpression(final int tag) {
		
        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
				
                Cocos2dxAdNativeTemplateWithMovieView view = _views.get(tag);
                if ( view != null ) {
                    view.recordImpression();
                }
            }
        });
    }
	
    /**
     * Does the same container removal as removeMediaView, then unregisters the tag so that later
     * ad callbacks for it are dropped.
     */
    public static void removeAdNativeTemplateWithMovieView(final int tag) {
		
        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
				
                // AdNativeTemplateWithMovieView
                Cocos2dxAdNativeTemplateWithMovieView view = _views.get(tag);

                if ( view != null ) {

                    FrameLayout mediaView = view.getMediaView();
                    if ( mediaView != null ) {
                        if ( mediaView.getParent() != null ) {
                            if ( mediaView.getParent().getParent() != null ) {
                                LinearLayout linearTop = (LinearLayout)mediaView.getParent().getParent();
                                _mFrameLayout.removeView(linearTop);
                            }
                        }
                    }

                    _views.remove(tag);
                }
            }

        });
    }
	
    /**
     * Like pause, forwards to every view on the calling thread.
     */
    public static void resume() {

        for (int i = 0; i < _views.size(); i++) {
			
            Cocos2dxAdNativeTemplateWithMovieView view = _views.valueAt(i);
            if ( view != null ) {
                view.resume();
            }
        }
    }
	
    /**
     * Coordinates are in frame layout pixels; the view's setFrame decides when each part takes
     * effect.
     */
    public static void setFrame(final int tag, final int x, final int y, final int w, final int h) {
		
        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
				
                Cocos2dxAdNativeTemplateWithMovieView view = _views.get(tag);
                if ( view != null ) {
                    view.setFrame(x, y, w, h);
                }
            }

        });
    }

    public static void show(final int tag) {
		
        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
			
            @Override
            public void run() {
				
                Cocos2dxAdNativeTemplateWithMovieView view = _views.get(tag);
                if ( view != null ) {
                    view.show();
                }
            }
			
        });
    }
}
