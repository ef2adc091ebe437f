// Stand-in for the Google Mobile Ads SDK (AdMob), which is not on this machine: a failed load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
