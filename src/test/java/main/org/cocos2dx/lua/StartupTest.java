package main.org.cocos2dx.lua;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void gameBaseStartsWithEveryHelper() throws Exception {
        GameBase game = new Host().start(new Intent(Intent.ACTION_MAIN));
        assertNotNull(GameBase.handler2);
        assertNotNull(game.googleBilling);
        assertNotNull(game.adManager);
        assertNotNull(game.facebookLogin);
        assertNotNull(game.facebookShare);
        assertNotNull(game.lineLogin);
        assertNotNull(game.unityAdsHelper);
        assertNotNull(game.appLovinRewardManager);
    }
}
