// Stand-in for the Google Mobile Ads SDK (AdMob), which is not on this machine: the state initialization hands over.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
