/*
 * Stand-in for Google's ads library (see InterstitialAd): the callback of an interstitial ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
