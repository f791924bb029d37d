/*
 * Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: only the
 * members MainActivity uses, and no ad ever loads.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
