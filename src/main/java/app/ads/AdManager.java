/*
 * Wraps the Mobile Ads SDK to load and show a rewarded ad and an interstitial ad for a Cocos2d-x
 * Lua game. initAds stores the activity and initializes the SDK. Its completion callback starts
 * the first rewarded load. The loads return early while the activity is null, and showRewarded
 * reports failure in that case, so initAds must come first. Loaded ads live in two fields that are
 * cleared once an ad is used or fails, and a show call that finds an empty field starts a new load
 * instead. Rewarded results go back to Lua through the static rewardCallbackId as "0" or "-1" on
 * the GL thread.
 */
package app.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;

import main.org.cocos2dx.lua.AppActivity;
import main.org.cocos2dx.lua.GameBase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AdManager {

    /**
     * Set by a successful load and cleared on load failure, dismissal or show failure. Non-null
     * means an ad is ready to show.
     */
    private RewardedAd rewardedAd;
    /**
     * Set by a successful interstitial load. It is cleared when a load fails or once the ad has
     * been shown, not when it is dismissed.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * When true, initAds replaces the three resource ids below with fixed test ids before
     * initializing the SDK.
     */
    boolean testMode = false;
    /**
     * These are read from string resources by field initializers when the object is constructed,
     * so GameBase must be able to resolve resources by then.
     */
    String rewardedUnitId = GameBase.getStringResource("AD_UNIT_ID");
    String interstitialUnitId = GameBase.getStringResource("AD_INTERSTITIAL_UNIT_ID");
    String appId = GameBase.getStringResource("APP_ID");

    /**
     * Set by initAds and null until then. The load and show methods check it.
     */
    AppActivity activity;
    public void initAds( AppActivity act) {

        activity = act;

        // The swap happens before MobileAds.initialize and any load, so every request made
        // afterward uses the test ids.
        if (testMode){
            rewardedUnitId = "ca-app-pub-3940256099942544/5224354917";
            // Interstitial: ca-app-pub-3940256099942544/1033173712
            interstitialUnitId = "ca-app-pub-3940256099942544/1033173712";

            appId = "ca-app-pub-3940256099942544~3347511713";
        }

        // Logs the rewarded unit id and the app id joined with no separator.
        Log.i("admob",rewardedUnitId + appId);

        // Initialization is asynchronous and the first rewarded load waits for its completion
        // callback. A showRewarded call made before then finds no ad and reports -1.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                Log.d("admob","init success");

                loadRewarded();

            }
        });

    }

    /**
     * Starts an asynchronous interstitial load. The result only lands in mInterstitialAd and
     * nothing is shown here. Within this class it is called only from showInterstitial when no ad
     * is ready.
     */
    public void loadInterstitial(){

        AdRequest adRequest = new AdRequest.Builder().build();

        // The request is built before this check, but no load starts without an activity.
        if (activity==null ){
            return;
        }

        InterstitialAd.load(activity, interstitialUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;


                        Log.i("admob", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("admob", loadAdError.getMessage());
                        mInterstitialAd = null;


                    }
                });

    }

    /**
     * Starts an asynchronous rewarded load and, on success, attaches the full-screen callback that
     * clears the ad after use. It is called after SDK init, and from showRewarded when no ad is
     * ready, which includes the show-failure path.
     */
    public void loadRewarded( ) {

        if (activity==null ){
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(activity, rewardedUnitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d("admob",loadAdError.getMessage());
                        rewardedAd = null;
                    }


                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        // The callback is attached to each newly loaded ad. Every replacement ad
                        // gets its own handlers, and they all share the same field and callback
                        // id.
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.d("admob", "Ad failed to show.");
                                // The failed ad is dropped and the call answered as when no ad is
                                // ready: a new load, and "-1" for Lua.
                                rewardedAd = null;
                                showRewarded(rewardCallbackId);

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d("admob", "Ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so the
                                // ad is not shown a second time.
                                Log.d("admob", "Ad was dismissed.");
                                // No reload starts on dismissal, so the next showRewarded finds
                                // null, reports -1 and begins a load.
                                rewardedAd = null;
                            }
                        });
                        Log.d("admob", "Ad was loaded.");



                    }
                });

    }

    /**
     * Shows the loaded interstitial if there is one. Otherwise it starts a load so that a later
     * call can show it. The caller gets no result either way.
     */
    public void showInterstitial(){
        if (mInterstitialAd != null) {
            // The callback is set right before showing, so it covers only this display.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {

                    Log.d("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Set the reference to null so it is not
                    // shown a second time.
                    mInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });

            // mInterstitialAd is cleared only in onAdShowedFullScreenContent, so a show that fails
            // keeps the same ad for the next call. After a successful show nothing here reloads,
            // and the next call only starts a load.
            SpecialsBridge.interstitialAdShow(mInterstitialAd, this.activity);

        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");

            loadInterstitial();

        }
    }

    /**
     * Static, so all AdManager instances share it. Each showRewarded call overwrites it, and the
     * reward listener reads it only when the reward arrives, so a newer call redirects a pending
     * reward to the newer id.
     */
    static int rewardCallbackId = 0;
    public void showRewarded(int callbackId) {

        // Lua receives "0" when the reward is earned and "-1" when no ad is ready or it fails to
        // show. It is released right after. If the ad closes without a reward, the id is neither
        // called nor released.
        rewardCallbackId = callbackId;


        // Even without an activity the failure is still reported to Lua, posted through
        // GameBase.activity, which must be a Cocos2dxActivity.
        if (activity==null ){
            ((Cocos2dxActivity)GameBase.activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(rewardCallbackId, "-1");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(rewardCallbackId);

                }
            });

            return;
        }

        if (rewardedAd != null) {

            // Only this listener answers Lua on success. Show failure is handled by the
            // full-screen callback set in loadRewarded.
            SpecialsBridge.rewardedAdShow(rewardedAd, activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d("admob", "The user earned the reward.");

                    // Lua functions are invoked on the Cocos2d-x GL thread, so the call is posted
                    // there instead of running inside the SDK callback.
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(rewardCallbackId, "0");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(rewardCallbackId);

                        }
                    });

                }
            });
        } else {
            Log.d("admob", "The rewarded ad wasn't ready yet.");
            // The load is asynchronous, so this call still reports -1. The newly loaded ad is only
            // available to a later call.
            loadRewarded( );

            if (activity==null ){
                return;
            }

            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(rewardCallbackId, "-1");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(rewardCallbackId);

                }
            });

        }

    }

}
