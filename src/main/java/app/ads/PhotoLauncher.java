package app.ads;

import android.content.Intent;
import android.os.Bundle;

import main.org.cocos2dx.lua.GameBase;
import main.org.cocos2dx.lua.PhotoActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

// 打开照片的适配程序
public class PhotoLauncher {
    static {
        GameBase.getStringResource("Camera");
        GameBase.getStringResource("Local");
        GameBase.getStringResource("Cancel");
    }
    public static void openPhotoActivity(final String uploadUrl, final int uid, final int type, final int luaFunctionId){
        if (isBusy) {
            ((Cocos2dxActivity)GameBase.activity).runOnGLThread(new Runnable() {
                @Override
                public void run() { Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,"2");Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId); }//回调
            });
        }else{
            Intent intent = new Intent(Cocos2dxActivity.getContext(), PhotoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("uploadUrl", uploadUrl);
            bundle.putInt("luaFunctionId", luaFunctionId);
            bundle.putInt("uid", uid);
            bundle.putInt("type", type);
            bundle.putInt("action", 1);
            intent.putExtras(bundle);
            GameBase.activity.startActivityForResult(intent, 1002);
        }
    }

    public static boolean isBusy = false;
}
