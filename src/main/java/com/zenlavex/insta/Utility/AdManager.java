package com.zenlavex.insta.Utility;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zenlavex.insta.R;

/**
 * Keeps one interstitial for the whole app, so a later screen can show the ad an earlier one
 * loaded.
 */
public class AdManager {
    private static AdManager instance;
    private InterstitialAd ad;

    /**
     * Synchronized, so two threads can't each build an instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Null until createAd has been called.
     */
    public InterstitialAd getAd() {
        return ad;
    }

    public void createAd(Context context) {
        // Each call replaces the previous ad, so an ad loaded but not yet shown is dropped.
        ad = new InterstitialAd(context);
        ad.setAdUnitId(context.getString(R.string.Intertial_ad));
        ad.loadAd(new AdRequest.Builder().build());
    }
}
