/*
 * Holds the app's Application object in a static field and keeps one AdMob interstitial ad loaded
 * for the whole app. onCreate stores the instance and starts the first load, and the listener asks
 * for a new ad after each close or failed load. Activities call showAdmobInterstitial, which shows
 * the ad only on every third call, or showOneAdmobInterstitial, which shows it whenever one is
 * ready.
 */
package com.brivenix.aioflashlight;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class FlashLightApplication extends Application {

    private InterstitialAd mInterstitialAd;

    public static FlashLightApplication instance;

    public static FlashLightApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because Application.onCreate runs before any activity starts, so getInstance
        // returns non-null to activities.
        instance = this;

        loadAdmobInterstitial();
    }

    private void loadAdmobInterstitial(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_admob));

        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClicked() {
            }

        });

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }


    int count;
    int Adcount = 3;

    public void showAdmobInterstitial(){
        count = count + 1;
        // count starts at 0 and rises by one per call, so calls 1 and 2 do nothing and call 3
        // shows the ad if one is loaded. The counter then resets to 0 whether or not the ad
        // showed.
        if (count == Adcount) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            count = 0;
        }
    }

    public void showOneAdmobInterstitial(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
