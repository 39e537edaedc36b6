/*
 * Wraps one interstitial ad behind static calls: init builds the shared AdUtils and starts the
 * first load, and show asks it to display at most once per 30-second window. init must run before
 * show, because show uses the static adUtils it sets. Closing an ad triggers the next load, so a
 * later show can find one ready.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobHelper extends Activity {
    private static AdUtils adUtils;
    private static long lastRunTime;
    /**
     * Milliseconds: 30 * 1000 = 30000, so calls at t and t+20s display at most once.
     */
    private static int timeout = 30 * 1000;

    public static void init(Context context) {
        adUtils = new AdUtils(context);
        adUtils.loadAd();
    }

    public static void show() {
        long now = System.currentTimeMillis();
        // lastRunTime starts at 0, so the first call passes; it is updated even when AdUtils shows
        // nothing, which still blocks the next 30 seconds.
        if (now > lastRunTime + timeout) {
            lastRunTime = now;
            adUtils.show();
        }
    }

    public static class AdUtils {
        public final String bannerId = "YOUR_AD_UNIT_ID";
        private InterstitialAd interstitial = null;

        private Context context = null;
        private boolean isDonate = false;

        public AdUtils(Context context) {
            this.context = context;
            initialize();
        }

        private void initialize() {
            interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(bannerId);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadAd();
                }
            });
            // The package check runs once here and is cached for every later show.
            isDonate = isDonate();
        }

        private AdRequest getAdRequest() {
            return new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID").build();
        }

        public void loadAd() {
            interstitial.loadAd(getAdRequest());
        }

        public void showAd() {
            interstitial.show();
        }

        public void show() {
            // If the ad is still loading or failed to load, nothing is shown and no new load
            // starts here.
            if (!isDonate && interstitial.isLoaded()) {
                showAd();
            }
        }

        // Donate builds are recognised by their package name and show no ads
        private boolean isDonate() {
            return context.getPackageName().contains("donate");
        }
    }

}
