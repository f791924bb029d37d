/*
 * Stand-in for the Google Mobile Ads service, which is not rebuilt here: only the members
 * MainActivity uses, and no ad ever loads.
 */
package com.google.android.gms.ads;

/** Callbacks of an ad. c is called when a shown ad is closed. */
public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
