/*
 * Connects the Facebook login SDK to Lua scripts. init must run first: it stores the activity and
 * registers a callback on a new CallbackManager. login then records the Lua callback id and opens
 * the SDK prompt. The host activity must pass its results to onActivityResult so the SDK can
 * dispatch them to that callback. Each outcome (token JSON, error text or "User Cancel") is queued
 * onto the GL thread, passed to the stored Lua function, and the function is then released, so one
 * id serves one outcome.
 */
package app.ads;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import main.org.cocos2dx.lua.AppActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin {
    //login
    AppActivity activity;
    CallbackManager callbackManager;
    /**
     * Static, so all instances share it. Each login call overwrites it, and it is read only when
     * an outcome runnable actually runs.
     */
    static int luaCallbackId = 0;

    /**
     * Builds {"fb_id": user id, "fb_token": token string}. If building the JSON throws, Lua
     * receives "-1" instead, and the function is released either way.
     */
    private void sendAccessToken(AccessToken accessToken){
        JSONObject json = new JSONObject();
        try {
            json.put("fb_id",accessToken.getUserId());
            json.put("fb_token",accessToken.getToken());
            final String jsonStr = json.toString();
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,jsonStr);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                }
            });
        }catch (JSONException e){
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,"-1");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                }
            });
        }
    }
    /**
     * callbackManager is created only in init, so a result forwarded before init has run throws a
     * NullPointerException.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // for FB login
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    public void init(final AppActivity act){
        activity = act;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException error) {
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,error.toString());
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                    }
                });

            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                sendAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,"User Cancel");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                    }
                });
            }
        });
    }
    /**
     * Clears any current session before requesting the public_profile read permission. The outcome
     * arrives later through onActivityResult and the callback registered in init.
     */
    public void login(final int callbackId){
        luaCallbackId = callbackId;
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(activity,Arrays.asList("public_profile"));
    }
    public void logout(){
        LoginManager.getInstance().logOut();
    }
}
