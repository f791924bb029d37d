/*
 * Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: only the
 * members MainActivity uses, and no ad ever loads.
 */
package com.facebook.ads;

/** Callbacks of an interstitial ad. e is called when a shown ad is dismissed. */
public interface InterstitialAdListener {
    void a(Ad ad);

    void a(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
