/*
 * Stand-in for the Google Mobile Ads service, which is not rebuilt here: only the members
 * MainActivity uses, and no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets the listener. */
    public void a(AdListener listener) {
    }

    /** Loads an ad: none is ever served. */
    public void a(AdRequest adRequest) {
    }

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void b() {
    }
}
