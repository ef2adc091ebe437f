/*
 * Drives each LuaBridge ad call against the game that GameCase starts. Each test checks either the
 * answer handed to a Lua function id or a line in Robolectric's captured log. A run() between two
 * calls lets the work the first call posted finish before the next call starts.
 */
package main.org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends GameCase {
    /**
     * True only when a message logged under tag equals message exactly; a longer or shorter
     * message does not count.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void lookAdmobRewardsThenAnswersNotReadyAndLoadsTheNext() {
        LuaBridge.lookAdmob(1);
        assertEquals("0", lua(1));
        // The look right after a rewarded one answers -1, and the third look answers 0 again.
        LuaBridge.lookAdmob(2);
        assertEquals("-1", lua(2));
        LuaBridge.lookAdmob(3);
        assertEquals("0", lua(3));
    }

    @Test
    public void lookAdmobAnswersMinusOneWhenTheAdFailsToShow() {
        // The activity is finished before the look, and Lua is expected to hear -1.
        game.finish();
        LuaBridge.lookAdmob(1);
        assertEquals("-1", lua(1));
    }

    @Test
    public void showInterstitialAdLoadsThenShows() {
        LuaBridge.showInterstitialAd();
        run();
        assertTrue(logged("admob", "onAdLoaded"));
        LuaBridge.showInterstitialAd();
        run();
        assertTrue(logged("TAG", "The ad was shown."));
    }

    @Test
    public void lookUnityRewardsAndTheVideoPlays() {
        LuaBridge.lookUnity(23);
        assertEquals("0", lua(23));
        LuaBridge.lookUnityInterstitialAd();
        run();
        assertTrue(logged("UnityAdsExample", "onUnityAdsShowComplete: video"));
    }

    @Test
    public void lookUnitySkippedAnswersMinusOneAndLoadsTheNext() {
        // skipNextShow is set before the look, so id 23 hears -1 and the next look, id 24, hears
        // 0.
        UnityAds.skipNextShow();
        LuaBridge.lookUnity(23);
        assertEquals("-1", lua(23));
        LuaBridge.lookUnity(24);
        assertEquals("0", lua(24));
    }

    @Test
    public void lookApplovinRewards() {
        LuaBridge.lookApplovin(36);
        assertEquals("0", lua(36));
    }
}
