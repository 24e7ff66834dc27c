/*
 * Plain stand-in for Google Mobile Ads (not rebuilt: an ad service): the mediation request.
 */
package com.google.android.gms.ads.mediation;

/**
 * No methods, unlike the real interface.
 */
public interface MediationAdRequest {
}
