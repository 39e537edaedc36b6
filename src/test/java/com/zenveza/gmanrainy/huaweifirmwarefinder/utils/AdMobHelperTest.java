/*
 * Checks AdMobHelper's rate limit by putting a counting AdUtils into its private static adUtils
 * field and moving its static lastRunTime by reflection. It also checks that an AdUtils whose
 * context reports the donate package name shows nothing.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;

import com.zenveza.gmanrainy.huaweifirmwarefinder.AppTestCase;

import org.junit.Test;

import java.lang.reflect.Field;

public class AdMobHelperTest extends AppTestCase {

    private int shown;

    /**
     * Counts each call that reaches showAd before the real showAd runs.
     */
    private AdMobHelper.AdUtils countingAds(android.content.Context context) {
        AdMobHelper.AdUtils ads = new AdMobHelper.AdUtils(context) {
            @Override
            public void showAd() {
                shown++;
                super.showAd();
            }
        };
        ads.loadAd();
        return ads;
    }

    @Test
    public void anInterstitialShowsAtMostOnceIn30SecondsAndNeverInDonateBuilds() throws Exception {
        Field ads = AdMobHelper.class.getDeclaredField("adUtils");
        Field lastRun = AdMobHelper.class.getDeclaredField("lastRunTime");
        ads.setAccessible(true);
        lastRun.setAccessible(true);
        ads.set(null, countingAds(app));
        // A lastRunTime of 0 makes the first show() due; the second, moments later, falls inside
        // the 30 seconds and is skipped.
        lastRun.set(null, 0L);
        AdMobHelper.show();
        AdMobHelper.show();
        assertEquals(1, shown);
        // 31000 ms back is just past the 30-second gap, so the third show() reaches showAd.
        lastRun.set(null, System.currentTimeMillis() - 31000);
        AdMobHelper.show();
        assertEquals(2, shown);

        countingAds(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.zenveza.gmanrainy.huaweifirmwarefinder.donate";
            }
        }).show();
        // The donate package name keeps show() from reaching showAd, so the count stays at 2.
        assertEquals(2, shown);
    }
}
