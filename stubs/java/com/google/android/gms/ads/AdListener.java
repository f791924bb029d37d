/*
 * Stand-in for the Google Mobile Ads service, which is not rebuilt here: only the members
 * MainActivity uses, and no ad ever loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
