/*
 * Loads and shows a full-screen interstitial ad for a given Context. The constructor builds one
 * AdRequest, sets the ad unit and starts the first load. It also registers a listener that reloads
 * after each close, so a loaded ad is normally ready for the next show() call. show() polls on a
 * Timer thread and hops to the UI thread to check isLoaded() and show the ad. Whether anything is
 * shown depends on is_donate, which initialize() works out once from the package name.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class AdUtils extends Activity {

    private InterstitialAd interstitial = null;
    private AdRequest adRequest = null;
    private Context context = null;
    private Utils utils = null;
    private boolean is_donate = false;

    AdUtils(Context context){
        this.context = context;
        initialize();
    }

    private void initialize(){
        // One request object is built here and reused for the first load and for every reload in
        // onAdClosed.
        adRequest = new AdRequest.Builder()
                .addTestDevice("7F86DDF9DC11086F93A5FF0B26535B34")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // a fresh ad, so that the next show() has one to wait for
                interstitial.loadAd(adRequest);
            }
        });
        utils = new Utils();
        // Cached once; show() reads this field rather than checking the package name again.
        is_donate = is_donate();
    }

    /**
     * Checks every 10 ms until the ad is loaded, shows it, then cancels the timer. In donate
     * builds nothing is shown and the timer is cancelled at once.
     */
    public void show(){
        // Each call gets its own timer, which stops only through timer.cancel() inside the task.
        final Timer timer = new Timer();
        // Poll until the interstitial is loaded, then show it once
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(!is_donate) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (interstitial.isLoaded()) {
                                interstitial.show();
                                timer.cancel();
                            }
                        }
                    });
                } else {
                    timer.cancel();
                }
            }
        },0, 10);
    }

    private boolean is_donate(){
        // True for any package name that contains "donate" anywhere, e.g. a name ending in
        // ".donate".
        return context.getPackageName().contains("donate");
    }

    private void unmute_sound(){
        AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
    }

    private void mute_sound(){
        AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, -100, 0);
    }
}
