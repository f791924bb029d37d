/*
 * Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: only the
 * members MainActivity uses, and no ad ever loads.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    /** Sets the listener. */
    public void a(InterstitialAdListener listener) {
    }

    /** Loads an ad: none is ever served. */
    public void a() {
    }

    /** Whether an ad is loaded: never. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void c() {
    }
}
