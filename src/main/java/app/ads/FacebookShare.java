/*
 * Opens the Facebook share dialog for a link or a local image and reports the outcome to a Lua
 * callback. setActivity must run before share. Each share call builds a fresh CallbackManager and
 * ShareDialog, registers the one shared callback with request code 10010, and picks link or photo
 * content by type. The host activity forwards results to onActivityResult, which reaches the
 * current CallbackManager and so shareCallback. shareCallback sends "SUCCESS", "USER CANCEL" or
 * the error text to Lua on the GL thread and then releases the function.
 */
package app.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import main.org.cocos2dx.lua.AppActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class FacebookShare {
    AppActivity activity;
    CallbackManager callbackManager;
    private ShareDialog shareDialog;
    static int luaCallbackId = 0;
    /**
     * The callback uses the raw type, so onSuccess receives an Object. That result is never read;
     * Lua only gets fixed status strings or the error text.
     */
    private FacebookCallback shareCallback = new FacebookCallback(){
        @Override
        public void onCancel() {
            Log.i("FBSHARE","onCancel");
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,"USER CANCEL");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                }
            });
        }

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
        public void onSuccess(Object sharerResult) {
            Log.i("FBSHARE","OPEN SUCCESS");
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,"SUCCESS");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                }
            });
        }
    };
    /**
     * callbackManager is null until the first share call, so a result forwarded earlier throws.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    public void setActivity(AppActivity act){
        activity = act;
    }
    /**
     * type 1 shares a link and type 2 a photo. With any other value nothing is shown, and the Lua
     * callback is never called or released.
     */
    public void share(final String link,int type,final int callbackId){
        luaCallbackId = callbackId;
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager,shareCallback, 10010);

        if(type==1){
            shareLink(link);
        }
        else if(type==2){
            sharePhoto(link);
        }
    }
    /**
     * If the dialog can't show link content, the method returns silently and Lua is never
     * notified.
     */
    public void shareLink(String link){
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentUrl(Uri.parse(link));
            ShareLinkContent content = builder.build();

            // Show the dialog!
            shareDialog.show(content);
        }
    }
    public void sharePhoto(String link){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The link string is used as a file path. BitmapFactory returns null when the file can't
        // be decoded, and content is built before canShow is checked.
        Bitmap bitmap = BitmapFactory.decodeFile(Uri.parse(link).toString(), options);
        SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
        photoBuilder.setBitmap(bitmap);
        SharePhoto photo = photoBuilder.build();
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        builder.addPhoto(photo);
        SharePhotoContent content = builder.build();
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(content);
        }
    }
}
