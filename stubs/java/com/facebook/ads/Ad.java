/*
 * Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: only the
 * members MainActivity uses, and no ad ever loads.
 */
package com.facebook.ads;

public interface Ad {
}
