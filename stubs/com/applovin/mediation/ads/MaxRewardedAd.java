// Stand-in for the AppLovin MAX SDK, which is not on this machine: a rewarded ad. loadAd answers onAdLoaded
// (onAdLoadFailed for an empty unit id); showAd plays a ready ad: displayed, video started and
// completed, rewarded, hidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd implements MaxAd {
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // A new object on every call here; the MAX SDK keeps one instance per ad unit id, so a
        // listener set on an earlier instance does not carry over.
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = adUnitId != null && !adUnitId.isEmpty();
        if (ready) {
            listener.onAdLoaded(this);
        } else {
            listener.onAdLoadFailed(adUnitId, new MaxError() {
            });
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        listener.onAdDisplayed(this);
        listener.onRewardedVideoStarted(this);
        listener.onRewardedVideoCompleted(this);
        listener.onUserRewarded(this, new MaxReward() {
        });
        listener.onAdHidden(this);
    }
}
