/*
 * Receives numbered requests from Lua on the main thread through luaHandler and routes them by
 * code to system intents, ad, login, billing and share helpers, or SdCardStorage. Each request
 * carries its arguments in the Message's data Bundle, and many include a luaFunctionId naming a
 * Lua callback. Replies go back to Lua on the GL thread through Cocos2dxLuaJavaBridge, and a
 * callback is released after its single reply. Several requests release the callback without
 * calling it when the helper they need is null. Activity launches and touch events pass through
 * startActivitySafe and dispatchTouchEvent, which report them to the brand-safety utilities.
 */
package main.org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import app.ads.AdManager;
import app.ads.AppLovinRewardManager;
import app.ads.FacebookLogin;
import app.ads.FacebookShare;
import app.ads.FileDownloader;
import app.ads.GoogleBilling;
import app.ads.LineLogin;
import app.ads.PhotoLauncher;
import app.ads.SdCardStorage;
import app.ads.UnityAdsHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Android entry activity that receives numbered requests from Lua through luaHandler and routes
 * each one to a helper or to a system intent.
 */
public class GameBase extends AppActivity {

    /**
     * Set to this in onCreate before super.onCreate. Static code such as getStringResource and
     * DownloadTask reads it, so it must be set before they run.
     */
    public static Activity activity;
    /**
     * Created in onCreate on the main thread and null before that, so Lua has no handler to post
     * to until onCreate has run.
     */
    public static Handler luaHandler;

    private void openMarket() {
        String pn = getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + pn));
        // A device with no app for market links throws ActivityNotFoundException: caught and logged.
        try {
            GameBase.startActivitySafe(this, i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A nonempty number gives a SENDTO intent to smsto:<number> with content as the prefilled
     * body. An empty number instead opens the messaging app's main screen with no recipient, and
     * content is not used.
     */
    private void sendSms(Message msg) {
        Bundle data = msg.getData();
        String number = data.getString("sms");
        String message = data.getString("content");
        Intent intent;
        if (number.length() > 0) {
            intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + number));
            intent.putExtra("sms_body", message);
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("vnd.android-dir/mms-sms");
        }

        // If no app can handle the intent, the exception is caught and logged, so the handler
        // keeps running.
        try {
            GameBase.startActivitySafe(this, intent);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    private void reportCustomEvent(Message msg) {
    }

    private void reportUserId(Message msg) {
    }


    /**
     * Forwards only the callback id, and the billing helper decides what to report. Nothing
     * happens when googleBilling is null.
     */
    private void consumeAllPurchases(Message msg) {
        Bundle data = msg.getData();

        int luaFunctionId = data.getInt("luaFunctionId");

        if (googleBilling != null) {
            googleBilling.consumeAllPurchases(luaFunctionId);
        }
    }

    /**
     * Consumes the single purchase named by its token. No callback id is involved, so Lua gets no
     * reply from here.
     */
    private void consumePurchase(Message msg) {
        Bundle data = msg.getData();

        String token = data.getString("token");

        if (googleBilling != null) {
            googleBilling.consumePurchase(token);
        }
    }

    /**
     * The download runs on a new thread so the main thread, where luaHandler delivers this
     * request, is not blocked. Each request gets its own FileDownloader, and the result comes back
     * later through DownloadTask.
     */
    private void downloadFile(Message msg) {
        Bundle data = msg.getData();
        final int luaCallbackId = data.getInt("luaFunctionId");
        final String url = data.getString("url");
        String dirpath = data.getString("path");

        final FileDownloader downloader = new FileDownloader(this);
        Thread thread = new Thread(new DownloadTask(this, downloader, url, dirpath, luaCallbackId));
        thread.start();
    }


    /**
     * Worker-thread body of one download. It fetches url into path, replies to Lua with "1" on
     * success or "-1" on failure, and then releases the callback.
     */
    static class DownloadTask implements Runnable {
        final FileDownloader downloader;
        final String url;
        final String path;
        final int luaCallbackId;

        /**
         * The activity argument is not kept. run reaches the GL thread through the static activity
         * field instead.
         */
        DownloadTask(GameBase activity, FileDownloader dl, String u, String p, int callbackId) {
            this.downloader = dl;
            this.url = u;
            this.path = p;
            this.luaCallbackId = callbackId;
        }

        public void run() {
            try {
                // downloadFile blocks this worker thread until it finishes, and its boolean result
                // picks which reply is sent.
                boolean res = downloader.downloadFile(getContext(), url, path);
                if (res) {
                    ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId, "1");
                            // Releasing right after the single call frees the bridge's reference
                            // to the Lua function, so the id must not be used again.
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                        }
                    });
                } else {
                    ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId, "-1");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                        }
                    });
                }
            } catch (Exception e) {
                // An exception only logs its stack trace. Lua's callback is then neither called
                // nor released.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stored password synchronously on the main thread, then posts it to the Lua
     * callback on the GL thread. If reading throws, the trace is logged and the callback gets no
     * reply.
     */
    private void sendPassword(Message msg) {
        Bundle data = msg.getData();
        final int luaCallbackId = data.getInt("luaFunctionId");

        try {
            final String retStr = SdCardStorage.readPassword();
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId, retStr);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a string resource by name at run time and logs the package name first.
     * getIdentifier returns 0 for an unknown key, and getString(0) then throws
     * Resources.NotFoundException. activity must already be set.
     */
    public static String getStringResource(String key) {
        Log.i("ACTIVITY", activity.getPackageName());
        int id = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
        return activity.getResources().getString(id);
    }

    /**
     * The UUID is produced on the main thread and captured as a final string, so the GL-thread
     * runnable only delivers it.
     */
    private void sendUuid(Message msg) {
        Bundle data = msg.getData();
        final int luaCallbackId = data.getInt("luaFunctionId");

        final String retStr = SdCardStorage.generateUuid();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId, retStr);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);

            }
        });
    }

    /**
     * The explicit class name limits delivery to that one browser component, so no other app is
     * offered the URL. A device without it throws ActivityNotFoundException: caught and logged.
     */
    private void openBrowser(Message msg) {
        Bundle data = msg.getData();
        String url = data.getString("url");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            startActivitySafe(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the body comes from Lua, and the subject is fixed. createChooser makes the system show
     * its app picker every time, even when the user has set a default share app.
     */
    private void shareText(Message msg) {
        Bundle data = msg.getData();
        String textMessage = data.getString("message");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share Game");
        intent.putExtra(Intent.EXTRA_TEXT, textMessage);
        startActivitySafe(this, Intent.createChooser(intent, "Share To:"));
    }

    /**
     * Hands Lua the URL of the App Link that opened the app, or "" when none did.
     */
    private void sendInviteLink(Message msg) {
        final int luaCallbackId = msg.getData().getInt("luaFunctionId");
        // appLinkUri is read on the main thread before posting, so the runnable delivers a fixed
        // string.
        final String url = appLinkUri == null ? "" : appLinkUri.toString();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId, url);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
            }
        });
    }

    private void inviteFriends(Message msg) {

    }

    /**
     * Takes no arguments and sends no reply to Lua.
     */
    private void vibrate() {
        Vibrator vibrator =
                (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Wait 100 ms, vibrate 400 ms, wait 100 ms, vibrate 400 ms
        long[] pattern = {100, 400, 100, 400};

        // The '-1' here means to vibrate once, as '-1' is out of bounds in the pattern array
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Passes two directory names and two file names from the Bundle to SdCardStorage. An error is
     * logged and the request is dropped, with no reply to Lua.
     */
    private void initPasswordPaths(Message msg) {
        Bundle data = msg.getData();
        String path1 = data.getString("path1");
        String path2 = data.getString("path2");
        String file1 = data.getString("file1");
        String file2 = data.getString("file2");
        try {
            SdCardStorage.initPaths(path1, path2, file1, file2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void lookFBAds(Message msg) {
    }

    /**
     * Only "portrait" and "landscape" are acted on, and any other value changes nothing and
     * notifies no one. After requesting the orientation, the matching Lua global,
     * orientation_portrait or orientation_landscape, is called on the GL thread with an empty
     * string.
     */
    private void setOrientation(Message msg) {
        Bundle data = msg.getData();
        String orientation = data.getString("orientation");
        if (orientation.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("orientation_portrait", "");
                }
            });
        } else if (orientation.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("orientation_landscape", "");
                }
            });
        }
    }

    /**
     * The Lua callback id is handed to PhotoLauncher together with the URL, uid and type. It is
     * not released here.
     */
    private void handlePhotoOpen(Message msg) {
        Bundle data = msg.getData();

        final int luaFunctionId = data.getInt("luaFunctionId");
        String url = data.getString("url");
        int uid = data.getInt("uid");
        int type = data.getInt("type");

        PhotoLauncher.openPhotoActivity(url, uid, type, luaFunctionId);
    }

    private void handlePaymentResult(Message msg) {
        Bundle data = msg.getData();

        final double money = data.getDouble("money");
        final String currency = data.getString("currency");
        final String orderId = data.getString("orderId");
    }

    /**
     * Saves the given password through SdCardStorage. Errors are logged, and Lua is not told the
     * outcome either way.
     */
    private void setPassword(Message msg) {
        Bundle data = msg.getData();
        String pwd = data.getString("pwd");
        try {
            SdCardStorage.savePassword(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "path" entry is what the share helper receives as its first argument, together with type
     * and the callback id. With no facebookShare helper, the callback is released unanswered.
     */
    private void shareFacebook(Message msg) {
        Bundle data = msg.getData();
        final String message = data.getString("path");
        final int type = data.getInt("type");
        final int luaCallbackId = data.getInt("luaFunctionId");

        // Copying the field to a local makes the null check and the call use the same reference.
        // The helper methods below follow the same pattern.
        FacebookShare shareHelper = facebookShare;
        if (shareHelper != null) {
            shareHelper.share(message, type, luaCallbackId);
        } else {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
        }
    }

    public void closeSplash() {
        AppActivity.hideSplash();
    }

    /**
     * The login helper owns the callback and replies to it. When facebookLogin is null, the id is
     * released instead so the bridge does not keep the Lua function.
     */
    public void loginFacebook(Message msg) {
        Bundle data = msg.getData();
        final int luaCallbackId = data.getInt("luaFunctionId");


        FacebookLogin loginHelper = facebookLogin;
        if (loginHelper != null) {
            loginHelper.login(luaCallbackId);
        } else {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
        }
    }

    /**
     * Takes no callback, so the logout result is not reported to Lua.
     */
    public void logoutFacebook() {
        FacebookLogin loginHelper = facebookLogin;
        if (loginHelper != null) {
            loginHelper.logout();
        }
    }

    /**
     * Same pattern as loginFacebook, using the lineLogin helper.
     */
    public void loginLine(Message msg) {
        Bundle data = msg.getData();
        final int luaCallbackId = data.getInt("luaFunctionId");

        LineLogin loginHelper = lineLogin;
        if (loginHelper != null) {
            loginHelper.login(luaCallbackId);
        } else {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
        }
    }

    public void logoutLine() {
        LineLogin loginHelper = lineLogin;
        if (loginHelper != null) {
            loginHelper.logout();
        }
    }

    /**
     * Only starts loading the ad. Showing it is a separate request, code 4, with its own callback.
     */
    public void loadRewardedAd(Message msg) {
        AdManager helper = adManager;
        if (helper != null) {
            helper.loadRewarded();
        }
    }

    /**
     * The ad helper replies through the callback. Without adManager, the callback is released
     * unanswered.
     */
    public void showRewardedAd(Message msg) {
        Bundle data = msg.getData();
        final int luaCallbackId = data.getInt("luaFunctionId");

        AdManager helper = adManager;
        if (helper != null) {
            helper.showRewarded(luaCallbackId);
        } else {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
        }
    }

    /**
     * Same callback handling as showRewardedAd, using appLovinRewardManager.
     */
    public void showAppLovinRewardedAd(Message msg) {
        Bundle data = msg.getData();
        final int luaCallbackId = data.getInt("luaFunctionId");

        AppLovinRewardManager helper = appLovinRewardManager;
        if (helper != null) {
            helper.showRewardedAd(luaCallbackId);
        } else {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
        }
    }

    /**
     * Same callback handling as showRewardedAd, using unityAdsHelper.
     */
    public void showUnityRewardedVideo(Message msg) {
        Bundle data = msg.getData();
        final int luaCallbackId = data.getInt("luaFunctionId");

        UnityAdsHelper helper = unityAdsHelper;
        if (helper != null) {
            helper.showRewardedVideo(luaCallbackId);
        } else {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
        }
    }

    /**
     * Unlike showUnityRewardedVideo, this takes no callback, so Lua hears nothing about the
     * outcome.
     */
    public void showUnityVideo(Message msg) {
        UnityAdsHelper helper = unityAdsHelper;
        if (helper != null) {
            helper.showVideo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that any code run during the parent's setup that reads
        // activity already sees this instance.
        activity = this;
        super.onCreate(savedInstanceState);
        // Dispatches requests posted from Lua by message code
        luaHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Log.v("lua handleMessage", msg.toString());
                // The no-argument Handler binds to the looper of the thread running onCreate,
                // which is the main thread, so every method called below runs there. A code with
                // no case is silently ignored.
                switch (msg.what) {

                    // The cases are not in numeric order. Code 3 starts a purchase, and codes 21
                    // and 22 consume purchases.
                    case 3: {
                        handlePayment(msg);
                    }
                    break;

                    case 8: {
                        sendPassword(msg);
                    }
                    break;

                    case 13:
                        downloadFile(msg);
                        break;
                    case 18:
                        loadRewardedAd(msg);
                        break;

                    case 32:
                        showInterstitialAd();
                        break;

                    case 4:
                        showRewardedAd(msg);
                        break;

                    case 36:
                        showAppLovinRewardedAd(msg);
                        break;

                    case 23:
                        showUnityRewardedVideo(msg);
                        break;

                    case 34:
                        showUnityVideo(msg);
                        break;

                    case 29:
                        loginLine(msg);
                        break;

                    case 30:
                        logoutLine();
                        break;

                    case 15: {
                        openMarket();
                    }
                    break;

                    case 20:
                        sendSms(msg);
                        break;
                    case 10:
                        reportCustomEvent(msg);
                        break;
                    case 11:
                        reportUserId(msg);
                        break;
                    case 21:
                        consumePurchase(msg);
                        break;

                    case 22:
                        consumeAllPurchases(msg);
                        break;


                    // Codes 14 and 16 share the same browser action.
                    case 14:
                    case 16:
                        openBrowser(msg);
                        break;
                    case 25:
                        shareText(msg);
                        break;
                    case 24:
                        inviteFriends(msg);
                        break;
                    case 26:
                        sendInviteLink(msg);
                        break;

                    case 7:
                        sendUuid(msg);
                        break;

                    case 2:
                        vibrate();
                        break;

                    case 17:
                        initPasswordPaths(msg);
                        break;

                    case 35:
                        lookFBAds(msg);
                        break;

                    case 28:
                        setOrientation(msg);
                        break;

                    case 1:
                        handlePhotoOpen(msg);
                        break;

                    case 27:
                        handlePaymentResult(msg);
                        break;
                    case 9:
                        setPassword(msg);
                        break;
                    case 19:
                        shareFacebook(msg);
                        break;
                    case 31:
                        closeSplash();
                        break;

                    case 5:
                        loginFacebook(msg);
                        break;

                    case 6:
                        logoutFacebook();
                        break;

                }

            }
        };
    }

    /**
     * Shows an interstitial with no callback, and does nothing when adManager is null.
     */
    public void showInterstitialAd() {
        AdManager helper = adManager;
        if (helper != null) {
            helper.showInterstitial();
        }
    }

    /**
     * The "order_id" entry is passed as the product id and "payload" as the developer payload. The
     * billing helper replies to the callback, and without googleBilling the callback is released
     * unanswered.
     */
    public void handlePayment(Message msg) {
        Bundle data = msg.getData();
        final int luaCallbackId = data.getInt("luaFunctionId");
        String productId = data.getString("order_id");
        String developerPayload = data.getString("payload");

        GoogleBilling billingHelper = googleBilling;
        if (billingHelper != null) {
            billingHelper.purchase(productId, developerPayload, luaCallbackId);
        } else {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
        }
    }


    /**
     * Logs the call, returns quietly on a null intent, and lets BrandSafetyUtils inspect the
     * intent before the launch. It catches nothing, so ActivityNotFoundException reaches the
     * caller, which is why openMarket, sendSms and openBrowser wrap their calls.
     */
    public static void startActivitySafe(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {

        // Each touch is reported before normal dispatch. The return value is the unchanged result
        // of super.dispatchTouchEvent, so touch handling itself is not altered.
        DetectTouchUtils.activityOnTouch("org.coco2dx", motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }
}
