/*
 * Wraps Unity Ads for the game. It initializes with a game id from resources, preloads both
 * placements once initialization completes, and shows either one on request. For the rewarded
 * placement, the outcome of a show is sent to a Lua callback on the GL thread, which then releases
 * it. After any show completes or fails, the same placement is loaded again so the next show has
 * an ad ready. Only one rewarded callback id is held at a time.
 */
package app.ads;

import android.util.Log;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import main.org.cocos2dx.lua.AppActivity;
import main.org.cocos2dx.lua.GameBase;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class UnityAdsHelper implements IUnityAdsInitializationListener {
    /**
     * Read when the instance is constructed, so GameBase string resources must already be
     * available at that point.
     */
    String gameId = GameBase.getStringResource("UNITY_ID");
    private String rewardedPlacement = "rewardedVideo";
    private String videoPlacement = "video";
    private Boolean testMode = false;

    AppActivity activity;

    public void initialize(AppActivity activity)
    {
        this.activity = activity;
        // Passes this as the initialization listener, so preloading starts only from
        // onInitializationComplete.
        UnityAds.initialize(activity, gameId, testMode, this);
    }

    public void showVideo(){
        // A plain video sends nothing to Lua; its completion or failure only triggers a reload.
        UnityAds.show(activity, videoPlacement, new UnityAdsShowOptions(), showListener);
    }

    /**
     * A single static slot. A second showRewardedVideo before the first one finishes overwrites
     * it, and the earlier id is then never called or released.
     */
    static int luaCallbackId;

    public void showRewardedVideo(int luaFunctionId){
        UnityAdsHelper.luaCallbackId = luaFunctionId;
        UnityAds.show(activity, rewardedPlacement, new UnityAdsShowOptions(), showListener);
    }

    @Override
    public void onInitializationComplete() {
        // Preloads both placements so the first show calls find an ad ready.
        UnityAds.load(rewardedPlacement, loadListener);
        UnityAds.load(videoPlacement, loadListener);
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

    }

    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);

            // A failed rewarded show sends "-1" to Lua, the same value as a skipped ad, so Lua
            // cannot tell the two apart.
            if (rewardedPlacement.equals(placementId)) {
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,"-1");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                    }
                });
            }

            // Reloads after a failure so the placement can be shown again.
            if (rewardedPlacement.equals(placementId)) {
                UnityAds.load(rewardedPlacement, loadListener);
            }

            if (videoPlacement.equals(placementId)) {
                UnityAds.load(videoPlacement, loadListener);
            }
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);

            // Reward user for watching the ad to completion; a skipped one gets "-1".
            final String reward = state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED) ? "0" : "-1";

            // Completed sends "0"; skipped or any other state sends "-1". The callback is then
            // released, so each id is used only once.
            if (rewardedPlacement.equals(placementId)) {
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,reward);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);// 释放
                    }
                });
            }

            if (rewardedPlacement.equals(placementId)) {
                UnityAds.load(rewardedPlacement, loadListener);
            }

            if (videoPlacement.equals(placementId)) {
                UnityAds.load(videoPlacement, loadListener);
            }
        }
    };

    /**
     * A successful load needs no action. A failed load is only logged with no retry, so that
     * placement stays unloaded until a later show, which fails and then triggers a reload.
     */
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {

        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
        }
    };
}
