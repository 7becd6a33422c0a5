/*
 * Turns ad lifecycle callbacks into short on-screen toasts, one fixed message per event, all built
 * with the context given at construction.
 */
package com.zenlavex.insta.Utility;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

/**
 * Shows a short toast for each ad event.
 */
public class ToastAdListener extends AdListener {
    /**
     * Kept for the listener's whole life, because every callback needs it to build its toast.
     */
    private final Context context;

    public ToastAdListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAdLoaded() {
        Toast.makeText(context, "Ad loaded", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The code is shown exactly as the ad library passed it, with no lookup of its meaning, so
        // a code of 3 reads "Ad failed to load: 3".
        Toast.makeText(context, "Ad failed to load: " + errorCode, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdOpened() {
        Toast.makeText(context, "Ad opened", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdLeftApplication() {
        Toast.makeText(context, "Ad left the application", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClosed() {
        Toast.makeText(context, "Ad closed", Toast.LENGTH_SHORT).show();
    }
}
