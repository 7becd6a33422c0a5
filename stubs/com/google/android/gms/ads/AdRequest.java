// Stand-in for Google Mobile Ads' AdRequest: the ad service can't be had here, and no ad is served.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
