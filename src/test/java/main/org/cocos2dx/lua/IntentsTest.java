/*
 * Checks the intents LuaBridge sends to other apps: browser, market, SMS and the share chooser,
 * plus the app-link target that inviteCheck reads. Each call is followed by run(), so Host records
 * the start before lastStarted is read.
 */
package main.org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IntentsTest extends GameCase {
    @Test
    public void goToWebAndGoToBrowserOpenTheBrowser() {
        for (String url : new String[]{"https://example.com/a", "https://example.com/b"}) {
            // The URL ending in a goes through goToWeb and the other through goToBrowser; both
            // must land on the same browser activity.
            if (url.endsWith("a")) LuaBridge.goToWeb(url); else LuaBridge.goToBrowser(url);
            run();
            assertEquals(Intent.ACTION_VIEW, lastStarted().getAction());
            assertEquals(url, lastStarted().getDataString());
            assertEquals("com.android.browser.BrowserActivity", lastStarted().getComponent().getClassName());
        }
    }

    @Test
    public void noBrowserOrMarketAppOpensNothing() {
        // With activity checking on, the browser and market intents resolve to nothing, and
        // neither call may start anything.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LuaBridge.goToBrowser("https://example.com/a");
        LuaBridge.goToGooglePlay();
        run();
        assertTrue(host.started.isEmpty());
    }

    @Test
    public void goToGooglePlayOpensTheMarketPage() {
        LuaBridge.goToGooglePlay();
        run();
        // The market page is addressed by the app's own package name.
        assertEquals("market://details?id=main.org.cocos2dx.lua", lastStarted().getDataString());
    }

    @Test
    public void goToSmsAddressesTheNumberOrOpensMessaging() {
        LuaBridge.goToSms("5551234", "come play");
        run();
        assertEquals("smsto:5551234", lastStarted().getDataString());
        assertEquals("come play", lastStarted().getStringExtra("sms_body"));
        // An empty number falls back to opening messaging by its type, with no address.
        LuaBridge.goToSms("", "come play");
        run();
        assertEquals(Intent.ACTION_MAIN, lastStarted().getAction());
        assertEquals("vnd.android-dir/mms-sms", lastStarted().getType());
    }

    @Test
    public void shareToFriendOffersAChooser() {
        LuaBridge.shareToFriend("join me");
        run();
        assertEquals(Intent.ACTION_CHOOSER, lastStarted().getAction());
        // The shared text sits on the send intent wrapped inside the chooser.
        Intent send = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("join me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteCheckGivesTheAppLinkOrNothing() throws Exception {
        LuaBridge.inviteCheck(26);
        // After a launch without app-link data, the answer is an empty string.
        assertEquals("", lua(26));
        Bundle appLinkData = new Bundle();
        appLinkData.putString("target_url", "https://game.example/invite?code=7");
        // A second launch carries the app-link bundle and clears the shared call list. lua(27)
        // still finds its answer because both Hosts read the same static list.
        new Host().start(new Intent(Intent.ACTION_MAIN).putExtra("al_applink_data", appLinkData));
        LuaBridge.inviteCheck(27);
        assertEquals("https://game.example/invite?code=7", lua(27));
    }
}
