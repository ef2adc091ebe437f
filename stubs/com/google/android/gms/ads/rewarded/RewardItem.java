// Stand-in for the Google Mobile Ads SDK (AdMob), which is not on this machine: the reward a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
