// Stand-in for the Google Mobile Ads SDK (AdMob), which is not on this machine: the initialization listener.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
