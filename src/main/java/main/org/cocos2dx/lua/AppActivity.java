/*
 * Hosts the Cocos2d-x Lua game in an Android activity: it loads the native library, builds the
 * billing, ad, login and share helpers when it is the task root, and lays a full-screen splash
 * image over the game until hideSplash removes it on the main thread. Results from other
 * activities are routed by request code to the login and share helpers, while picture results
 * (codes 1001 and 1002) start an upload after a 200 ms timer. The upload scales and recompresses
 * the picked image, posts it as multipart form data, and hands the server's reply text, or "-1"
 * when it fails, to a Lua callback on the GL thread, releasing that callback afterwards. The back
 * key is forwarded to two global Lua functions and consumed.
 */
package main.org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.partials.Cocos2DNetworkBridge;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import app.ads.AdManager;
import app.ads.AppLovinRewardManager;
import app.ads.FacebookLogin;
import app.ads.FacebookShare;
import app.ads.GoogleBilling;
import app.ads.LineLogin;
import app.ads.PhotoLauncher;
import app.ads.UnityAdsHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;


public class AppActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate before the task-root check, so it points at the newest activity even when
     * the rest of setup is skipped; the AppLovin init callback reads it.
     */
    public static AppActivity instance;
    /**
     * Created in onCreate on the main thread, so hideSplash must not run before onCreate has set
     * it.
     */
    protected static Handler handler;

    /**
     * Static so the static hideSplash can reach it; it stays unset until onCreate reaches its last
     * lines.
     */
    private static ImageView splashView;

    GoogleBilling googleBilling;
    AdManager adManager;

    FacebookLogin facebookLogin;

    LineLogin lineLogin;

    FacebookShare facebookShare;

    UnityAdsHelper unityAdsHelper;

    AppLovinRewardManager appLovinRewardManager;

    Uri appLinkUri;

    static {
        // Runs once when the class loads, before any instance exists, so the engine's native code
        // is present before onCreate.
        System.loadLibrary("cocos2dlua");
    }

    /**
     * May be called from any thread; posting to the main-thread handler keeps the view change on
     * the UI thread. The null check covers an onCreate that returned before building the splash.
     */
    static public void hideSplash() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (splashView != null) {
                    splashView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Re-encodes the image as JPEG until it is at most 60 KB, then decodes those bytes back, so
     * the returned Bitmap carries the JPEG loss. The first pass uses quality 80 and each retry
     * drops by 10 from 60: a 150 KB result at 80 is retried at 60, then 50, and so on down to 0.
     */
    private Bitmap compressBitmap(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        int options = 60;
        // Integer division rounds down, so a 61,439-byte result already counts as 60 and ends the
        // loop; after the quality-0 pass options is -10 and the loop stops whatever the size.
        while (baos.toByteArray().length / 1024 > 60 && options >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * 根据Uri读取文件并进行缩放
     *
     * @param uri Uri of the picture
     * @return a scaled Bitmap data
     */
    private Bitmap decodeScaledBitmap(Activity activity, Uri uri) throws FileNotFoundException, IOException {
        // The stream is opened twice because the bounds-only decode consumes it; the second open,
        // further down, reads the pixels.
        InputStream is = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.Options option = new BitmapFactory.Options();
        //只读取图片的宽与高
        option.inJustDecodeBounds = true;
        option.inDither = true;
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // With inJustDecodeBounds set, this call decodes no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeStream(is, null, option);

        //close当前输入流，并重新打开当前Uri的输入流
        is.close();

        //实例化宽与高
        int width = option.outWidth;
        // Both stay -1 when the stream could not be read as an image, which the next check turns
        // into a null result.
        int height = option.outHeight;
        //判断当前并没有取到宽与高的情况下，直接返回null
        if (width == -1 || height == -1)
            return null;

        //保存当前需要截取的边长长度
        //max 800 * 480
        int scale = 1;

        // Landscape images are sized against 480 and portrait against 800: 1920x1080 gives
        // 1920/480 = 4, so about 480x270; a square image matches neither branch and keeps scale 1.
        if (width > height && width > 480) {
            scale = (int) (width / 480f);
        } else if (width < height && height > 800) {
            scale = (int) (height / 800f);
        }
        if (scale <= 0) {
            scale = 1; //防止出现异常（0）情况下不能分割
        }
        //实例化内存空间
        BitmapFactory.Options option2 = new BitmapFactory.Options();
        //设置压缩标志为当前保存的截取边长长度
        option2.inSampleSize = scale;
        option2.inDither = true;
        option2.inPreferredConfig = Bitmap.Config.ARGB_8888;
        //重新设置当前输入流为Uri所指输入流；
        is = activity.getContentResolver()
                .openInputStream(uri);
        //按照配置项；转换输入流为Bitmap格式
        Bitmap result = BitmapFactory
                .decodeStream(is, null, option2);
        //关闭输入流
        is.close();
        //返回压缩过的Bitmap
        return compressBitmap(result);
    }

    /**
     * Runs on the Timer thread started in onActivityResult, so the network I/O stays off the UI
     * thread. Reads the upload address, the mid and type form values and the Lua callback id from
     * the intent extras.
     */
    private void uploadImage(final Intent data) {
        Uri uri = data.getData();
        Bundle b = data.getExtras();
        String uploadUrl = b.getString("strUploadUrl");
        int mid = b.getInt("mUid");
        int type = b.getInt("mType");
        final int luaFunctionId = b.getInt("mLuaFunctionId");
        //得到bitmap
        if (uri != null) {
            Bitmap image;
            try {
                image = decodeScaledBitmap(this, uri);
            } catch (Exception e) {
                image = null;
            }
            // A picture that can't be opened or read is answered as a failed upload.
            if (image == null) {
                uploadFailed(luaFunctionId);
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The already shrunk bitmap is re-encoded at quality 100; these bytes become the file
            // part of the body.
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bt = baos.toByteArray();
            final int imgSize = baos.size();

            // Every part opens with "--" plus this boundary, and the body ends with "--" boundary
            // "--", matching the Content-Type header below.
            String boundary = "******";
            Log.e("lua UploadImage", "final url =" + uploadUrl);
            try {
                // Cleared on both the success and exception paths below, so it marks only the span
                // of an upload in progress.
                PhotoLauncher.isBusy = true;

                //上传路径
                URL url = new URL(uploadUrl);
                //打开连接
                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                //超时设置
                httpUrlConnection.setConnectTimeout(30 * 1000);
                httpUrlConnection.setReadTimeout(30 * 1000);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                //不使用缓存
                httpUrlConnection.setUseCaches(false);
                //设置传递方式
                httpUrlConnection.setRequestMethod("POST");
                //设置不断开连接
                httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                //设置utf-8编码的
                httpUrlConnection.setRequestProperty("Charset", "UTF-8");
                //设置内容为分割状态
                httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data"
                        + ";boundary=" + boundary);
                //设置输出流
                DataOutputStream dos = new DataOutputStream(Cocos2DNetworkBridge.urlConnectionGetOutputStream(httpUrlConnection));

                // The mid and type parts are plain form fields; the third part carries the image
                // bytes under the field name icon with file name <mid>.jpg.
                dos.writeBytes("--" + boundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"mid\"\r\n\r\n" + mid + "\r\n");


                dos.writeBytes("--" + boundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"type\"\r\n\r\n" + type + "\r\n");


                dos.writeBytes("--" + boundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"icon\"; filename=\"" + mid + ".jpg\"\r\n");
		dos.writeBytes("Content-Type: image/png\r\n");
                dos.writeBytes("\r\n");
                dos.write(bt, 0, imgSize);


                dos.writeBytes("\r\n");
                dos.writeBytes("--" + boundary + "--" + "\r\n");
                dos.flush();
                // The status code is only logged; a status that makes getInputStream throw sends
                // control to the catch, which answers "-1".
                int responseCode = Cocos2DNetworkBridge.httpUrlConnectionGetResponseCode(httpUrlConnection);

                //读入内存
                BufferedInputStream bis = new BufferedInputStream(Cocos2DNetworkBridge.urlConnectionGetInputStream(httpUrlConnection));

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                //temp保存每次读入内存的数据
                byte[] temp = new byte[1024];
                //当前读取长度
                int length;
                // Copies the response in 1 KB chunks until read returns -1 at end of stream.
                while ((length = bis.read(temp)) != -1) {
                    bos.write(temp, 0, length);
                    bos.flush();
                }
                //关闭流
                bos.close();

                // The reply text is passed to Lua unchanged, so Lua must tell success from failure
                // by its content.
                final String strResult = bos.toString("utf-8");
                Log.i("lua UploadImage", "result = " + strResult + " ret = " + responseCode);
                PhotoLauncher.isBusy = false;

                dos.close();
                bis.close();
                ((Cocos2dxActivity) GameBase.activity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, strResult);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                    }
                });
                // Recycling after the request is done frees the pixel memory; the sent bytes were
                // already copied into bt.
                image.recycle();
            } catch (Exception e) {
                PhotoLauncher.isBusy = false;
                image.recycle();
                e.printStackTrace();
                uploadFailed(luaFunctionId);
            }
        }
    }

    /**
     * Tells Lua "-1" for an upload that could not be made, such as a server error or a dropped
     * connection, and releases the function.
     */
    static void uploadFailed(final int luaFunctionId) {
        ((Cocos2dxActivity) GameBase.activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "-1");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The superclass handles the result first; then the first chain picks at most one of the
        // login or share helpers by request code.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("line_login:", Integer.toString(requestCode));
        // facebook登录
        if (requestCode == 64206) {
            facebookLogin.onActivityResult(requestCode, resultCode, data);
        }
        //facebook分享
        else if (requestCode == 10010) {
            facebookShare.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 20181224) {
            lineLogin.onActivityResult(requestCode, resultCode, data);
        }
        // Codes 1001 and 1002 are handled the same way; a cancelled or failed pick uploads nothing
        // and calls no Lua function.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // Each result gets its own Timer thread; the upload starts 200 ms later and the
                // task cancels its timer so the thread ends after one run.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        uploadImage(data);
                        timer.cancel();
                    }
                };
                timer.schedule(task, 200);
            }
        }
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        uploadImage(data);
                        timer.cancel();
                    }
                };
                timer.schedule(task, 200);
            }
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.i("BaseActivity", "onCreate");
        // Called before super.onCreate so the base class sees the setting while it builds its
        // view.
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        instance = this;
        handler = new Handler();

    // A second instance launched into an existing task keeps only the base engine setup: the
    // helper fields stay null and no splash is added.
    if(!isTaskRoot()){
        return;
    }
        Log.i("BaseActivity", "onCreate After");
        googleBilling = new GoogleBilling();
        googleBilling.init(this);
        adManager = new AdManager();
        adManager.initAds(this);
        facebookLogin = new FacebookLogin();
        facebookLogin.init(this);

        lineLogin = new LineLogin();
        lineLogin.init(this);

        facebookShare = new FacebookShare();
        facebookShare.setActivity(this);

        appLinkUri = applinks.InboundLinkHelper.getTargetUri(this, getIntent());
        if (appLinkUri != null) {
            Log.i("Activity", "App Link Target URL: " + appLinkUri.toString());
        }

        unityAdsHelper = new UnityAdsHelper();
        unityAdsHelper.initialize(this);

        appLovinRewardManager = new AppLovinRewardManager();
        // The mediation provider is set before initializeSdk, and the rewarded ad is requested
        // only once initialization reports back.
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                appLovinRewardManager.loadRewardedAd(AppActivity.instance);
            }
        });

        // DO OTHER INITIALIZATION BELOW
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        // The splash covers the game view until Lua calls closeSplash.
        splashView = new ImageView(this);
        splashView.setImageResource(R.drawable.splash);
        splashView.setScaleType(ImageView.ScaleType.FIT_XY);
        // addContentView stacks the image above the game view, filling the whole window.
        addContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }



    @Override
    public void onDestroy() {
        Log.i("BaseActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back queues two Lua calls on the GL thread, checkWebCanBack then dispatchBack, which run
        // in that order; returning true stops the system from finishing the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ((Cocos2dxActivity) GameBase.activity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("checkWebCanBack", "");
                    }
                });
                ((Cocos2dxActivity) GameBase.activity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("dispatchBack", "");
                    }
                });

                return true;
        }
        // Other keys are reported as unhandled without passing through the superclass.
        return false;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent me)
    {
        // Every touch is reported to the touch detection utility before normal dispatch, and the
        // dispatch result is returned unchanged.
        DetectTouchUtils.activityOnTouch("org.coco2dx", me);
        return super.dispatchTouchEvent(me);
    }
}
