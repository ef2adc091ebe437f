/*
 * Offers a choice between taking a photo and picking a local one, then starts PhotoActivity for a
 * result, carrying the upload URL, uid, type and Lua callback id as extras. Every Lua call is
 * posted to the GL thread through the Cocos2dx bridge. If isBusy is set, no dialog is shown: the
 * callback gets "2" at once and is released. The chosen action picks the request code, which is
 * how the result is later matched in the activity's onActivityResult.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import main.org.cocos2dx.lua.GameBase;
import main.org.cocos2dx.lua.PhotoActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

// 打开照片的适配程序
public class PhotoLauncher {
    /**
     * Dialog labels are read from string resources once, when the class is first loaded, so they
     * keep that value for the life of the process.
     */
    static String camera;
    static String local;
    static String cancel;
    static {
        camera = GameBase.getStringResource("Camera");
        local = GameBase.getStringResource("Local");
        cancel = GameBase.getStringResource("Cancel");
    }
    public static void openPhotoActivity(final String uploadUrl, final int uid, final int type, final int luaFunctionId){
        // isBusy is public and never changed in this class, so other code must set and clear it.
        // While it is true, each call spends its callback id right away.
        if (isBusy) {
            ((Cocos2dxActivity)GameBase.activity).runOnGLThread(new Runnable() {
                @Override
                public void run() { Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,"2");Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId); }//回调
            });
        }else{
            // Camera takes a photo (action 2, result 1001), Local picks one (action 1, result
            // 1002), Cancel releases the Lua function.
            new AlertDialog.Builder(GameBase.activity)
                    .setItems(new String[]{camera, local}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index of the tapped item, so 0 (camera) maps to action
                            // 2 and 1 (local) maps to action 1.
                            startPhotoActivity(uploadUrl, uid, type, luaFunctionId, which == 0 ? 2 : 1);
                        }
                    })
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Cocos2dxActivity)GameBase.activity).runOnGLThread(new Runnable() {
                                @Override
                                public void run() { Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId); }
                            });
                        }
                    })
                    .show();
        }
    }

    /**
     * The Lua function is not called or released here. Its id goes with the other values into the
     * extras for PhotoActivity to use.
     */
    private static void startPhotoActivity(String uploadUrl, int uid, int type, int luaFunctionId, int action){
            Intent intent = new Intent(Cocos2dxActivity.getContext(), PhotoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("uploadUrl", uploadUrl);
            bundle.putInt("luaFunctionId", luaFunctionId);
            bundle.putInt("uid", uid);
            bundle.putInt("type", type);
            bundle.putInt("action", action);
            intent.putExtras(bundle);
            // Request code 1001 for action 2 and 1002 for anything else; any other action value
            // would also get 1002.
            GameBase.activity.startActivityForResult(intent, action == 2 ? 1001 : 1002);
    }

    /**
     * Only read inside openPhotoActivity. While it is true, the dialog is skipped.
     */
    public static boolean isBusy = false;
}
