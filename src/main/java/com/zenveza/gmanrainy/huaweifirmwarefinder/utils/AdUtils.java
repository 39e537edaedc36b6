package com.zenveza.gmanrainy.huaweifirmwarefinder.utils;

import android.app.Activity;
import android.content.Context;

import apk.tool.patcher.RemoveAds;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdUtils extends Activity {

    private final String bannerId = "fuck";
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

        isDonate = isDonate();
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice("7F9032D5F6D73AFDCA33D3564D2BE670")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
    }

    public void loadAd() {
        getAdRequest();
        RemoveAds.Zero();
    }

    public void showAd() {
        RemoveAds.Zero();
    }

    public void show() {
        if (!isDonate)
            if (interstitial.isLoaded())
                showAd();
    }

    //Check if this is the donate build of the app
    private boolean isDonate() {
        String packageName = context.getPackageName();
        if (packageName.contains("donate"))
            return true;
        else
            return false;
    }
}
