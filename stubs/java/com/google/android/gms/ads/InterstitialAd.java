/*
 * Stand-in for the Google Mobile Ads service, which is not rebuilt here: only the members
 * MainActivity uses, and no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** No ad is ever served. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Never: no ad loads. */
    public boolean isLoaded() {
        return false;
    }

    /** There is no loaded ad to show. */
    public void show() {
    }
}
