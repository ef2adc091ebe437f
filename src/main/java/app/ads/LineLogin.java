/*
 * Runs LINE login for Lua scripts. init stores the activity and builds the API client from the
 * channel id read from string resources. login saves the Lua callback id and starts the SDK's
 * login activity. The host activity must pass that result to onActivityResult, which sends the
 * access token or "-1" to the Lua function on the GL thread and releases it; logout ends the
 * session through the same client.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import main.org.cocos2dx.lua.AppActivity;
import main.org.cocos2dx.lua.GameBase;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LineLogin {

    /**
     * Read once, when the class is first loaded, from the string resource line_login_channel.
     */
    static String lineChannelId = GameBase.getStringResource("line_login_channel");
    AppActivity activity;
    /**
     * Static, so it is shared and set by the latest init call. logout needs init to have run
     * first.
     */
    private static LineApiClient lineApiClient;
    static int luaCallbackId = 0;
    static String  logTag="line_login";
    /**
     * requestCode and resultCode are not checked; the result is taken from data alone.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        LineApiResponseCode responseCode = result.getResponseCode();

        Log.e(logTag,"ActivityResult response:"+responseCode.toString());

        // SUCCESS sends the raw access token string. Cancellation and every other code both send
        // "-1", so Lua cannot tell them apart; only the log shows the error data.
        switch (responseCode) {
            case SUCCESS:
                // Login successful
                final String accessToken = result.getLineCredential().getAccessToken().getAccessToken();
                Log.e(logTag,"get access token");
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,accessToken);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                    }
                });
                break;


            case CANCEL:
                // Login canceled by user
                Log.e(logTag,"ERROR LINE Login Canceled by user!!");
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,"-1");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                    }
                });
                break;

            default:
                // Login canceled due to other error
                Log.e(logTag,"ERROR Login FAILED!");
                Log.e(logTag,"ERROR " + result.getErrorData().toString());
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,"-1");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                    }
                });
        }
    }


    public void init(AppActivity act){
        activity = act;
        lineApiClient = new LineApiClientBuilder(activity, lineChannelId).build();
    }

    /**
     * If building or starting the intent throws, the error is only logged, and the Lua callback is
     * never called or released.
     */
    public void login(final int callbackId){
        luaCallbackId = callbackId;
        try {
            List<String> scopes = new ArrayList<>();
            scopes.add("profile");
            Intent loginIntent = LineLoginApi.getLoginIntent(activity,lineChannelId);

            // The number is only the request code carried back with the result, and
            // onActivityResult does not check it.
            startActivityForResultLogged(activity,loginIntent,20181224);
        }catch (Exception e){
            Log.e(logTag,"catch error:"+e.toString());
        }

    }

    // Logs the call before starting the activity; a null intent is ignored.
    public static void startActivityForResultLogged(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public void logout(){
        lineApiClient.logout();
    }

}
