/*
 * Plain stand-in for Google Mobile Ads (not rebuilt: an ad service): a custom template ad with
 * its texts, images and whether it has video. The stand-in ad server's registry is here: serve
 * puts up the ad that AdLoader delivers for a template id, as an ad server would. performClick
 * reports the click to the loader's click listener; impressions are counted.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

import java.util.HashMap;
import java.util.Map;

public class NativeCustomTemplateAd {
    private static final Map<String, NativeCustomTemplateAd> served = new HashMap<>();

    private final Map<String, CharSequence> texts;
    private final Map<String, Drawable> images;
    private final boolean hasVideoContent;
    private OnCustomClickListener clickListener;
    private VideoController videoController;
    private MediaView mediaView;
    private int impressions;

    public NativeCustomTemplateAd(Map<String, CharSequence> texts, Map<String, Drawable> images, boolean hasVideoContent) {
        this.texts = texts;
        this.images = images;
        this.hasVideoContent = hasVideoContent;
    }

    /** Puts up the ad delivered for the template id; null takes it down. */
    public static synchronized void serve(String templateId, NativeCustomTemplateAd ad) {
        if (ad == null) {
            served.remove(templateId);
        } else {
            served.put(templateId, ad);
        }
    }

    public static synchronized NativeCustomTemplateAd servedFor(String templateId) {
        return served.get(templateId);
    }

    public void deliver(Context context, OnCustomClickListener clickListener) {
        this.clickListener = clickListener;
        videoController = new VideoController(hasVideoContent);
        mediaView = hasVideoContent ? new MediaView(context) : null;
    }

    public CharSequence getText(String assetName) {
        return texts.get(assetName);
    }

    public Image getImage(String assetName) {
        return images.containsKey(assetName) ? new Image(images.get(assetName)) : null;
    }

    /**
     * Here the click goes straight to the listener given to deliver, while the real SDK also
     * reports it to the ad server.
     */
    public void performClick(String assetName) {
        clickListener.onCustomClick(this, assetName);
    }

    /**
     * Only counts here, while the real SDK sends the impression to the ad server.
     */
    public void recordImpression() {
        impressions++;
    }

    public int getImpressions() {
        return impressions;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public MediaView getVideoMediaView() {
        return mediaView;
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
