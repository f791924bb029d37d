/*
 * Stand-in for the Google Mobile Ads service, which is not rebuilt here: only the members
 * MainActivity uses, and no ad ever loads.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
