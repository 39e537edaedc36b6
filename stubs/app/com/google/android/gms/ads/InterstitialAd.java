/*
 * Stand-in for Google's ads library, which no registry here serves. The ad service is not rebuilt:
 * no ad network is reached and no ad is shown. A request "loads" at once, and showing the loaded ad
 * closes it at once, so the caller's reload-on-close cycle runs as with the real library.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored; the real class requires an id before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (adListener != null) adListener.onAdClosed();
    }
}
