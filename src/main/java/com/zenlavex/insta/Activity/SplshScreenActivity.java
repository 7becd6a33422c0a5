/*
 * Shows a splash layout for 1.5 seconds while an interstitial ad loads, then opens DirectoryList
 * and closes itself. AdLoard starts the request before the delay is posted, so the ad has those
 * 1500 ms to load. The ad is shown after the hand-off only if it has finished loading by then.
 */
package com.zenlavex.insta.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zenlavex.insta.R;
import com.zenlavex.insta.Utility.ToastAdListener;

public class SplshScreenActivity extends AppCompatActivity {
    InterstitialAd interstitialAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splsh_screen);

        AdLoard();
        // The runnable runs on the main thread. It starts DirectoryList before finishing this
        // activity, so the app always has a screen to land on, whatever happens with the ad.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(getApplicationContext(), DirectoryList.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                finish();
                // A failure while showing the ad is swallowed, so navigation never depends on it.
                try {
                    if (interstitialAds != null && interstitialAds.isLoaded()) {
                        interstitialAds.show();
                    }
                } catch (Exception ex) {

                }
            }
        }, 1500);
    }

    /**
     * Setup errors are ignored. interstitialAds can then stay null, and the delayed show checks
     * for that before using it.
     */
    public void AdLoard() {
        try {
            interstitialAds = new InterstitialAd(getApplicationContext());
            interstitialAds.setAdUnitId(getResources().getString(R.string.Intertial_ad));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAds.loadAd(adRequest);
            interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
        } catch (Exception ex) {

        }
    }
}
