/*
 * Turns each Lua call into an asynchronous android.os.Message for GameBase.luaHandler, so the Lua
 * side never waits for Android work to finish. Most methods share one shape: an optional Bundle of
 * string or int values, an integer `what` code and a sendMessage call. The callback-style methods
 * also put the Lua function id under "luaFunctionId". All messages go to one handler, so they are
 * handled in the order they were sent. Only getMac and getSystemInfo skip the handler; they return
 * a string at once on the calling thread.
 */
package main.org.cocos2dx.lua;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import app.ads.DeviceInfo;

/**
 * Static entry points called from Lua. Each one packs its arguments into a Bundle and posts a
 * Message to GameBase.luaHandler, so it returns at once and the work runs later on that handler's
 * thread. The `what` code chooses the action, and the Bundle keys must match what the handler
 * reads.
 */
public class LuaBridge {
    /**
     * Codes used in this class are 1–11, 13–17 and 19–36. A new action needs an unused code, and
     * luaHandler must handle it.
     */
    public static void pickImage(String url, int uid, int type, int luaFunctionId) {
        Log.i("lua LuaBridge", "pickImage");
        Bundle bundle =  new Bundle();
        // The values go under fixed keys. A Lua call such as pickImage(url, 7, 0, fid) stores url
        // under "url", 7 under "uid", 0 under "type" and fid under "luaFunctionId".
        bundle.putInt("luaFunctionId",luaFunctionId);
        bundle.putString("url", url);
        bundle.putInt("uid",uid);
        bundle.putInt("type",type);

        Message msg = new Message();
        msg.what = 1;
        msg.setData(bundle);
        // sendMessage only queues the message and returns. GameBase.luaHandler is read again on
        // every call, so it must be set before Lua calls anything here. If it is still null, this
        // line throws NullPointerException on the Lua caller's thread, and the same holds for
        // every method below.
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void vibrate(int timeout) {
        Log.i("lua LuaBridge", "vibrate");

        // No Bundle is attached, so the handler for code 2 receives nothing but the code.
        Message msg = new Message();
        msg.what = 2;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void buyGoods(String sku, String verysign, int luaFunctionId) {
        Log.i("lua LuaBridge", "buyGas");
        Message msg = new Message();
        msg.what = 3;
        Bundle bundle =  new Bundle();
        bundle.putInt("luaFunctionId",luaFunctionId);
        // The sku is stored under "order_id" and verysign under "payload". The handler for code 3
        // must read these key names, not the parameter names.
        bundle.putString("order_id",sku);
        bundle.putString("payload",verysign);
        msg.setData(bundle);
        GameBase.luaHandler.sendMessage(msg);
    }

    public static void lookAdmob(int luaFunctionId) {
        Message msg = new Message();
        msg.what = 4;
        Bundle bundle =  new Bundle();
        bundle.putInt("luaFunctionId",luaFunctionId);
        msg.setData(bundle);
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void lookUnity(int luaFunctionId) {
        Message msg = new Message();
        // Code 23 is used here even though the methods around it use 4 and 5. The handler matches
        // on the code value, not on the method's place in the file.
        msg.what = 23;
        Bundle bundle =  new Bundle();
        bundle.putInt("luaFunctionId",luaFunctionId);
        msg.setData(bundle);
        GameBase.luaHandler.sendMessage(msg);
    }

    public static void facebookLogin(int luaFunctionId) {
        Message msg = new Message();
        msg.what = 5;
        Bundle bundle =  new Bundle();
        bundle.putInt("luaFunctionId",luaFunctionId);
        msg.setData(bundle);
        GameBase.luaHandler.sendMessage(msg);
    }

    /**
     * Carries no Bundle and no callback id, only code 6.
     */
    public static void facebookLogout() {
        Message msg = new Message();
        msg.what = 6;
        GameBase.luaHandler.sendMessage(msg);
    }
    /**
     * getUUid answers later through the handler, using the callback id. getMac, further down,
     * returns its value at once instead.
     */
    public static void getUUid(int luaFunctionId) {
        Log.i("lua LuaBridge", "getUUid");
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        bundle.putInt("luaFunctionId",luaFunctionId);
        msg.setData(bundle);
        msg.what = 7;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void getPassword(int luaFunctionId) {
        Log.i("lua LuaBridge", "getPassword");
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        bundle.putInt("luaFunctionId",luaFunctionId);
        msg.setData(bundle);
        msg.what = 8;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void savePassword(String pwd) {
        // Only the method name is logged; the password itself travels in the Bundle under "pwd".
        Log.i("lua LuaBridge", "savePassword");
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        bundle.putString("pwd",pwd);
        msg.setData(bundle);
        msg.what = 9;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static String getMac() {
        // Unlike the queued methods, this runs DeviceInfo.generateUuid on the calling thread and
        // returns its string straight to Lua.
        return DeviceInfo.generateUuid();
    }
    public static void reportCustomEvent( String eventString, String status ) {
        Log.i("lua LuaBridge", "reportCustomEvent");
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        bundle.putString("eventString",eventString);
        bundle.putString("status",status);
        msg.setData(bundle);
        msg.what = 10;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void reportUserId( String userId ) {
        Log.i("lua LuaBridge", "reportUserId");
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        bundle.putString("userId",userId);
        msg.setData(bundle);
        msg.what = 11;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void downLoadImage(String url, String str, int luaFunctionId) {
        Log.i("lua LuaBridge", "downLoadImage");
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        bundle.putString("url",url);
        // The second argument is stored under "path", so the handler for code 13 receives "url",
        // "path" and "luaFunctionId".
        bundle.putString("path",str);
        bundle.putInt("luaFunctionId",luaFunctionId);
        msg.setData(bundle);
        msg.what = 13;
        GameBase.luaHandler.sendMessage(msg);
    }
    /**
     * goToWeb and goToBrowser send the same "url" key and differ only in their code, 14 versus 16.
     */
    public static void goToWeb(String url) {
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        bundle.putString("url", url);
        msg.setData(bundle);
        msg.what = 14;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void goToGooglePlay() {
        Message msg = new Message();
        msg.what = 15;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void goToBrowser(String url) {
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        bundle.putString("url", url);
        msg.setData(bundle);
        msg.what = 16;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void initPasswordPath(String path1,String path2,String name1,String name2) {
        Log.i("lua LuaBridge", "initPasswordPath");
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        bundle.putString("path1",path1);
        bundle.putString("path2",path2);
        // name1 and name2 are stored as "file1" and "file2". Because one handler takes messages in
        // order, a call made here before getPassword (8) or savePassword (9) is also handled
        // before them.
        bundle.putString("file1",name1);
        bundle.putString("file2",name2);
        msg.setData(bundle);
        msg.what = 17;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void shareFaceBook(String filePath, int sharetype, int luaFunctionId) {
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        // filePath is stored under "path" and sharetype under "type", next to the callback id.
        bundle.putString("path",filePath);
        bundle.putInt("type", sharetype);
        bundle.putInt("luaFunctionId",luaFunctionId);
        msg.setData(bundle);
        msg.what = 19;
        GameBase.luaHandler.sendMessage(msg);
    	
    }
    public static void goToSms(String smsUrl, String phone) {
        Log.i("lua LuaBridge", "goToSms");
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        // smsUrl is stored as "sms" and phone as "content".
        bundle.putString("sms",smsUrl);
        bundle.putString("content",phone);
        msg.setData(bundle);
        msg.what = 20;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void consumeSku(String token) {
        Log.i("lua LuaBridge", "consumeSku");
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        // Code 21 acts on the single token given. consumeAllSku below uses code 22 and passes a
        // callback id instead of a token.
        bundle.putString("token",token);
        msg.setData(bundle);
        msg.what = 21;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void consumeAllSku(int luaFunctionId) {
        Message msg = new Message();
        msg.what = 22;
        Bundle bundle =  new Bundle();
        bundle.putInt("luaFunctionId",luaFunctionId);
        msg.setData(bundle);
        GameBase.luaHandler.sendMessage(msg);
    }
    public static String getSystemInfo() {
        // Like getMac, this returns DeviceInfo.getDeviceInfoJson's string synchronously, without
        // going through the handler.
        return DeviceInfo.getDeviceInfoJson();
    }
    public static void orientationChange(String str) {
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        bundle.putString("orientation", str);
        msg.setData(bundle);
        // orientationChange uses code 28 and reportAdjust below uses 27, so the codes do not
        // follow file order.
        msg.what = 28;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void reportAdjust(String eventstr)
    {
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        // The event string goes under "message", the same key that shareToFriend uses with code
        // 25. Only the code tells the two apart.
        bundle.putString("message", eventstr);
        msg.setData(bundle);
        msg.what = 27;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void lineLogin(int luaFunctionId)
    {
        Message msg = new Message();
        // Line login sends code 29 with a callback id; lineLogout below sends code 30 with no
        // Bundle.
        msg.what = 29;
        Bundle bundle =  new Bundle();
        bundle.putInt("luaFunctionId",luaFunctionId);
        msg.setData(bundle);
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void lineLogout()
    {
        Message msg = new Message();
        msg.what = 30;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void closeSplash()
    {
        // closeSplash, showInterstitialAd, toSetContentView and lookUnityInterstitialAd use codes
        // 31 to 34. None carries a Bundle, so each is identified by its code alone.
        Message msg = new Message();
        msg.what = 31;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void showInterstitialAd()
    {
        Message msg = new Message();
        msg.what = 32;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void toSetContentView()
    {
        Message msg = new Message();
        msg.what = 33;
        GameBase.luaHandler.sendMessage(msg);
    }
    public static void lookUnityInterstitialAd()
    {
        Message msg = new Message();
        msg.what = 34;
        GameBase.luaHandler.sendMessage(msg);
    }

    public static void lookFBAds(int luaFunctionId)
    {//Facebook广告
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        bundle.putInt("luaFunctionId",luaFunctionId);
        msg.setData(bundle);
        // Facebook ads use code 35 and AppLovin, below, uses 36. Both pass only the callback id.
        msg.what = 35;
        GameBase.luaHandler.sendMessage(msg);
    }

    public static void lookApplovin(int luaFunctionId) {//applovin广告
        Message msg = new Message();
        msg.what = 36;
        Bundle bundle =  new Bundle();
        bundle.putInt("luaFunctionId",luaFunctionId);
        msg.setData(bundle);
        GameBase.luaHandler.sendMessage(msg);
    }

    //---------------------------------礼包邀请系统START------------------------
    public static void inviteFriends(String userToken, int luaFunctionId)
    {
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        // The invite group uses codes 24, 26 and 25. Here the user token and the callback id share
        // one Bundle.
        bundle.putString("userToken", userToken);
        bundle.putInt("luaFunctionId",luaFunctionId);
        msg.setData(bundle);
        msg.what = 24;
        GameBase.luaHandler.sendMessage(msg);
    }

    public static void inviteCheck(int luaFunctionId)
    {
        // Logged at error level, unlike the Log.i calls elsewhere in this class.
        Log.e("invite:","inviteCheck");
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        bundle.putInt("luaFunctionId",luaFunctionId);
        msg.setData(bundle);
        msg.what = 26;
        GameBase.luaHandler.sendMessage(msg);
    }

    public static void getMTAMid(int luaFunctionId) {
    }

    public static void shareToFriend(String message)
    {
        Message msg = new Message();
        Bundle bundle =  new Bundle();
        bundle.putString("message", message);
        msg.setData(bundle);
        msg.what = 25;
        GameBase.luaHandler.sendMessage(msg);
    }
    //---------------------------------礼包邀请系统  END------------------------

}
