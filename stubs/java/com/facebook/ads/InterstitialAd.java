/*
 * Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: only the
 * members MainActivity uses, and no ad ever loads.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    /** No ad is ever served. */
    public void loadAd() {
    }

    /** Never: no ad loads. */
    public boolean isAdLoaded() {
        return false;
    }

    /** There is no loaded ad to show. */
    public void show() {
    }
}
