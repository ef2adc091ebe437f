/*
 * Checks what a started GameBase offers Lua and Android: its helpers and splash, vibration, ids
 * and device info, network naming, orientation, the back key and the tuning service. Each test
 * reads the shared Cocos2dxLuaJavaBridge.calls list. Host.start clears that list, so its entries
 * show exactly which Lua calls one action made.
 */
package main.org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorlerio.gameservice.DeviceTuningService;
import com.dorlerio.gameservice.GameTuningService;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.UUID;

import app.ads.DeviceInfo;

public class GameBaseTest extends GameCase {
    @Test
    public void startMakesHandlerAndEveryHelper() {
        assertNotNull(GameBase.luaHandler);
        for (Object helper : new Object[]{game.googleBilling, game.adManager, game.facebookLogin, game.facebookShare,
                game.lineLogin, game.unityAdsHelper, game.appLovinRewardManager}) {
            assertNotNull(helper);
        }
    }

    @Test
    public void splashShowsUntilCloseSplash() {
        View content = game.findViewById(android.R.id.content);
        // The splash is the content view's second child, at index 1, above whatever sits at index
        // 0.
        View splash = ((android.view.ViewGroup) content).getChildAt(1);
        assertTrue(splash instanceof ImageView);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash is checked again only after run(), since the hide is expected once the posted
        // work has run.
        LuaBridge.closeSplash();
        run();
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void vibrateRunsThePattern() {
        LuaBridge.vibrate(1);
        run();
        // vibrate(1) is expected to play the pattern 100, 400, 100, 400 ms.
        assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void getUUidAndGetMacGiveNewUuids() {
        LuaBridge.getUUid(7);
        UUID first = UUID.fromString(lua(7));
        UUID mac = UUID.fromString(LuaBridge.getMac());
        // Both answers must parse as UUIDs, and the two calls must not give the same one.
        assertNotEquals(first, mac);
    }

    @Test
    public void getSystemInfoDescribesTheDevice() throws Exception {
        JSONObject info = new JSONObject(LuaBridge.getSystemInfo());
        assertEquals("default", info.getString("channel"));
        assertEquals("main.org.cocos2dx.lua", info.getString("apkName"));
        assertEquals("1.0", info.getString("appVersion"));
        // fromString throws unless mac is a UUID, and that throw fails the test.
        UUID.fromString(info.getString("mac"));
        // Only the presence of these keys is checked, since their values depend on the device.
        for (String key : Arrays.asList("model", "osVersion", "net", "countryCode", "imsi", "imsiName", "imsiCon", "imsiState")) {
            assertTrue(key, info.has(key));
        }
    }

    @Test
    public void networkTypeNamesWifiAndMobileGenerations() {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each pair is a network type and a subtype. names holds the expected answer at the same
        // index: WIFI for wifi, then 2G, 3G and 4G for mobile subtypes 1, 3 and 13.
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, 1},
                {ConnectivityManager.TYPE_MOBILE, 3}, {ConnectivityManager.TYPE_MOBILE, 13}};
        String[] names = {"WIFI", "2G", "3G", "4G"};
        for (int i = 0; i < cases.length; i++) {
            // Each pass replaces the active network before getNetworkType reads it.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    cases[i][0], cases[i][1], true, NetworkInfo.State.CONNECTED));
            assertEquals(names[i], DeviceInfo.getNetworkType());
        }
    }

    @Test
    public void orientationChangeActsOnPortraitAndLandscapeOnly() {
        LuaBridge.orientationChange("landscape");
        assertNotNull(host.await("lua global orientation_landscape"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // upside-down is neither portrait nor landscape, so it must make no Lua call; because
        // start cleared the list, exactly two calls remain.
        LuaBridge.orientationChange("upside-down");
        LuaBridge.orientationChange("portrait");
        assertNotNull(host.await("lua global orientation_portrait"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        assertEquals(2, Cocos2dxLuaJavaBridge.calls.size());
    }

    @Test
    public void backKeyAsksLuaInOrder() {
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        run();
        // The whole list must equal these two, so the back key asks checkWebCanBack before
        // dispatchBack and makes no other call.
        assertEquals(Arrays.asList("lua global checkWebCanBack <- ", "lua global dispatchBack <- "), Cocos2dxLuaJavaBridge.calls);
    }

    @Test
    public void tuningServiceAnswersEachCall() throws Exception {
        // asInterface on a binder from this process gives the service object itself, so each call
        // runs directly on this thread.
        GameTuningService service = GameTuningService.Stub.asInterface(new DeviceTuningService());
        assertEquals(2, service.applyProfile(2));
        assertEquals(3, service.setQuality(3));
        assertEquals(720, service.setResolution(720));
        // Status reads 0 until setEnabled(true), which answers 1 and leaves the status at 1.
        assertEquals(0, service.getStatus());
        assertEquals(1, service.setEnabled(true));
        assertEquals(1, service.getStatus());
    }
}
