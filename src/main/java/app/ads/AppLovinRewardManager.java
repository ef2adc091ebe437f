/*
 * Loads and shows an AppLovin MAX rewarded ad and reports the outcome to Lua, acting as the ad's
 * own listener. loadRewardedAd must run first: it creates the ad for the unit id from resources,
 * registers this object and starts a load. Until then, showRewardedAd only reports failure. Failed
 * loads retry after growing delays, and each hidden or failed display starts the next load. Lua
 * receives "0" from onUserRewarded, or "-1" when no ad is ready or display fails, through the
 * static rewardCallbackId. Each such call releases that id.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

import main.org.cocos2dx.lua.GameBase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppLovinRewardManager implements MaxRewardedAdListener {
    private MaxRewardedAd rewardedAd;
    /**
     * Counts consecutive load failures since the last success. onAdLoaded resets it, and it sizes
     * the retry delay.
     */
    private int retryCount;

    public void loadRewardedAd(Activity activity) {

        String adUnitId = GameBase.getStringResource("applovin_unit_reward");
        // Calling loadRewardedAd again reassigns the field, re-registers this listener and starts
        // another load.
        rewardedAd = MaxRewardedAd.getInstance( adUnitId, activity );
        rewardedAd.setListener( this );

        rewardedAd.loadAd();
    }


    public void showRewardedAd(int callbackId) {

        rewardCallbackId = callbackId;

        if ( rewardedAd != null && rewardedAd.isReady() )
        {
            rewardedAd.showAd();
        }
        else
        {
            // A not-ready ad triggers a load, but the caller is told -1 right away. Only a later
            // call can use the loaded ad.
            if ( rewardedAd != null )
            {
                rewardedAd.loadAd();
            }

            ((Cocos2dxActivity)GameBase.activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(rewardCallbackId, "-1");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(rewardCallbackId);

                }
            });

        }
    }

    /**
     * Static and overwritten by each show call, so the reward and display-failure callbacks answer
     * the most recent id.
     */
    static int rewardCallbackId = 0;

    @Override
    public void onAdLoaded( MaxAd ad )
    {
        retryCount = 0;
    }
    @Override
    public void onAdDisplayed( final MaxAd ad ) {}

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error )
    {
        // Rewarded ad failed to load
        // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

        retryCount++;
        // The delay is 2^min(6, retryCount) seconds. That gives 2 s after the first failure and 4
        // s after the second, reaching 64 s at the sixth failure and staying there.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryCount ) ) );

        // new Handler() binds to the calling thread's looper, so this callback must arrive on a
        // thread that has one.
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                rewardedAd.loadAd();
            }
        }, delayMillis );
    }
    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error )
    {
        // Rewarded ad failed to display: load the next ad and report the failure.
        rewardedAd.loadAd();
        ((Cocos2dxActivity)GameBase.activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(rewardCallbackId, "-1");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(rewardCallbackId);

            }
        });
    }

    @Override
    public void onAdClicked( final MaxAd ad ) {}

    /**
     * The Lua id is not answered here, so an ad closed without a reward leaves it unanswered and
     * unreleased.
     */
    @Override
    public void onAdHidden( final MaxAd ad )
    {
        // rewarded ad is hidden. Pre-load the next ad
        rewardedAd.loadAd();
    }

    @Override
    public void onRewardedVideoStarted( final MaxAd ad ) {}

    @Override
    public void onRewardedVideoCompleted( final MaxAd ad ) {}

    @Override
    public void onUserRewarded( final MaxAd ad, final MaxReward reward )
    {
        // Rewarded ad was displayed and user should receive the reward

        ((Cocos2dxActivity)GameBase.activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(rewardCallbackId, "0");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(rewardCallbackId);

            }
        });
    }
}
