/*
 * Picks or takes a photo for Lua, then either crops and uploads it here or hands it back to the
 * activity that launched this one. onCreate reads the launch extras and opens either the gallery
 * (after storage permissions, request 1004, then 1002) or the camera, which writes to photoFile
 * (request 1001). For image type 0, onActivityResult starts a square crop (1003); its returned
 * bitmap is posted as multipart form data on a background thread, and the server's reply goes to
 * the Lua callback on the GL thread. For any other type it returns the image Uri plus the upload
 * extras through setResult. The static id, uid and type fields carry the launch values through to
 * that later upload.
 */
package main.org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.safedk.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.ads.PhotoLauncher;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PhotoActivity extends Activity {
    /**
     * Holds the gallery result so that the delayed crop task, which runs later on a Timer thread,
     * can read its Uri.
     */
    private Intent pendingIntent = null;
    private String uploadUrl="";
    /**
     * These are static, so every instance shares them and the upload thread can still read them
     * after finish(). Each onCreate overwrites them.
     */
    private static int luaFunctionId = 0;
    private static int uid = 0;
    private static int imageType = 0;
    
    /**
     * Built when the instance is constructed, so each PhotoActivity gets its own name of the form
     * IMG_yyyyMMdd_HHmmss.jpg in the root of external storage. Two instances created in the same
     * second get the same name.
     */
    File photoFile = new File(Environment.getExternalStorageDirectory(), buildImageFileName());  //暂时用来存放拍照上传的图片
    
    private String buildImageFileName() //生成文件的名字
    {
        Date now = new Date(System.currentTimeMillis());  
        // The quoted 'IMG' and the underscores are literal text; the other letters are replaced by
        // the current local date and time, down to the second.
        String fileName = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(now);  
        return fileName+".jpg";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getExtras returns null if the launch intent had no extras, and then the next line
        // throws. The launcher must supply uploadUrl, luaFunctionId, uid, type and action; a
        // missing int key reads as 0.
        Bundle bundle =  this.getIntent().getExtras();
		uploadUrl = bundle.getString("uploadUrl");
		luaFunctionId =  bundle.getInt("luaFunctionId");
		uid =  bundle.getInt("uid");
		imageType = bundle.getInt("type");

		//拍照|相册
		int action = bundle.getInt("action");
        // Action 1 opens the gallery and action 2 the camera. Any other value starts nothing here.
        if(action == 1) {
        	
        	String[] permissions = {
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
            };

            List<String> unauthorizedPermissions = new ArrayList<>();
            // Only permissions that are not yet granted are collected, so request 1004 asks for
            // just those. If none are missing, the gallery opens at once.
            for (String permission : permissions) {
                int hasPermission = ContextCompat.checkSelfPermission(this, permission);
                if (hasPermission != PackageManager.PERMISSION_GRANTED){
                    unauthorizedPermissions.add(permission);
                }
            }

            if (unauthorizedPermissions.size() == 0) {
                // 相册
                Intent intent = new Intent(Intent.ACTION_PICK,null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                startActivityForResultLogged(this, intent, 1002);
            }else {
                ActivityCompat.requestPermissions(this, unauthorizedPermissions.toArray(new String[unauthorizedPermissions.size()]), 1004);
            }
        }
        else if(action == 2) {
        	Intent intent  =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	// The camera writes the full image to this Uri.
        	intent.putExtra(MediaStore.EXTRA_OUTPUT,toContentUri(photoFile));
        	// The camera's result intent is not read later; case 1001 takes the image from
        	// photoFile.
        	startActivityForResultLogged(this, intent,1001);
        }
    }
    
    private void startCrop(Uri uri,int size){  //裁剪
		// Asks a crop activity for a size-by-size square (aspectX and aspectY both 1). Because
		// return-data is true, the cropped bitmap comes back in the result extras under "data",
		// which is where uploadBitmap reads it. The read-permission flag lets the crop app open a
		// content Uri from this app's FileProvider.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResultLogged(this, intent, 1003);
	}
	
	public Uri toContentUri(File file) {
        // The parent directory is created if it is missing, so the camera has somewhere to write
        // the file.
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }

        Uri imgUri;
        // Below Android N this returns a plain file Uri. From N on, FileProvider.getUriForFile
        // needs the authority package name + ".fileprovider" to match a provider declared for this
        // app that covers this path; otherwise it throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imgUri = Uri.fromFile(file);
        } else {
            // The camera writes through this app's FileProvider: MediaStore no longer takes a file path
            imgUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        return imgUri;
    }
	
	private void uploadBitmap(final Intent data)  
    {
        Bundle extras = data.getExtras();
        // Without extras, or without a bitmap in them, nothing is uploaded and Lua is told "-1".
        if (extras != null)
        {
             Bitmap bitmap = extras.getParcelable("data");
             if (bitmap == null) {
                 AppActivity.uploadFailed(luaFunctionId);
                 return;
             }
             
             String end = "\r\n";        
             String twoHyphens = "--";        
             String boundary = "******";   
             ByteArrayOutputStream baos = new ByteArrayOutputStream();
             // Compressed as JPEG at quality 60; dataSize equals datas.length.
             bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);  
             byte[] datas = baos.toByteArray();
             int dataSize = baos.size();
             Log.e("lua UploadImage", "final url =" + uploadUrl);        
             try  
             {
              
                 // isBusy stays true for the whole request. It is cleared on the success path and
                 // again in the catch.
                 PhotoLauncher.isBusy = true;
                 // A malformed or empty uploadUrl throws here, which sends the flow to the catch.
                 URL url = new URL(uploadUrl);    
                 HttpURLConnection myURLConnection = (HttpURLConnection)url.openConnection();  
                 // Connect and read each get up to 30000 ms; a timeout throws into the catch.
                 myURLConnection.setConnectTimeout(30000); //30 secs  
                 myURLConnection.setReadTimeout(30000);     //30 secs  
                 myURLConnection.setDoInput(true);      
                 myURLConnection.setDoOutput(true);      
                 myURLConnection.setUseCaches(false);      
                 myURLConnection.setRequestMethod("POST");   
                      
                 myURLConnection.setRequestProperty("Connection", "Keep-Alive");      
                 myURLConnection.setRequestProperty("Charset", "UTF-8");      
                 myURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);   
                            
                 DataOutputStream ds = new DataOutputStream(myURLConnection.getOutputStream());       
                 // Body layout for uid 7 and type 0: a "--******" line, then a part named mid with
                 // value 7, then "--******", then a part named type with value 0, then "--******".
                 // Next comes a part named icon with filename 7.jpg holding the JPEG bytes, and
                 // finally "--******--". Every line ends in CRLF, and a blank line separates each
                 // part's headers from its value.
                 ds.writeBytes(twoHyphens + boundary + end);   
                      
                 ds.writeBytes("Content-Disposition: form-data; name=\"mid\"" + end + end +uid +end);  
                 ds.writeBytes(twoHyphens + boundary + end);   
                      
                 ds.writeBytes("Content-Disposition: form-data; name=\"type\"" + end + end +imageType +end);  
                 ds.writeBytes(twoHyphens + boundary + end);   
                      
                 ds.writeBytes("Content-Disposition: form-data; name=\"icon\"; filename=\""   
                                  + uid + ".jpg" +"\"" + end);       
                 ds.writeBytes("Content-Type: image/png" + end);      
                 ds.writeBytes(end);          
      
                 ds.write(datas,0,dataSize);         
                      
                 ds.writeBytes(end);       
                 ds.writeBytes(twoHyphens + boundary + twoHyphens + end);       
                 ds.flush();   
                      
                 // This blocks until the server replies. For a status of 400 or above,
                 // getInputStream throws, which lands in the catch, and Lua is told "-1".
                 int ret = myURLConnection.getResponseCode();     
                 // The reply is read in full in 1024-byte chunks and decoded as UTF-8.
                 InputStream is = new BufferedInputStream(myURLConnection.getInputStream());     //获取返回数据
                 ByteArrayOutputStream exportStream = new ByteArrayOutputStream(); 
                 byte[] buffer = new byte[1024];
                 int count = 0;
                 while ((count = is.read(buffer)) !=-1)
                     {
                       exportStream.write(buffer, 0, count);
                       exportStream.flush();
                      }
                      
                 exportStream.close();
                 final String result = exportStream.toString("utf-8");
                 Log.i("lua UploadImage", "result = " + result + " ret = " + ret); 
                 PhotoLauncher.isBusy = false;
                 ds.close();
                 is.close();

 				((Cocos2dxActivity)GameBase.activity).runOnGLThread(new Runnable() {
 					@Override
 		            public void run() {
 						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, result);
                         Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
 					}
 				});
 				// Recycled after the request has ended, on both the success path and the failure
 				// path.
 				bitmap.recycle();
             }    
           
             catch (Exception e)  
             {  
                 PhotoLauncher.isBusy = false;
                 bitmap.recycle();
                 e.printStackTrace();  
                 AppActivity.uploadFailed(luaFunctionId);
             }   
          } else {
             AppActivity.uploadFailed(luaFunctionId);
          }
    }

    
    @Override
    protected void onActivityResult(int requestCode,int resultCode ,Intent data) {
    	// Request codes are 1001 for the camera, 1002 for the gallery and 1003 for the crop. The
    	// permission request 1004 is handled in onRequestPermissionsResult.
    	switch (requestCode) {
                    case 1001: {// 拍照
                        if (resultCode == Activity.RESULT_OK) {
                            //获取拍照获得的图片
        					if(imageType == 0){
	        					// The crop starts 200 ms later on the Timer's own thread.
	        					// timer.cancel() inside the task lets that thread end after its
	        					// single run.
	        					final Timer timer =new Timer();
	        					TimerTask task = new TimerTask () {                
	        					    public void run () {                
	        					        // A camera shot is cropped to 120 by 120; a gallery image
	        					        // is cropped to 150 by 150.
	        					        startCrop(toContentUri(photoFile), 120);
	        					        timer.cancel();
	        					    }                
	        					};                
	        					timer.schedule(task , 200);
        					}else{
	        					Intent intent = new Intent(PhotoActivity.this,AppActivity.class);
			                    // AppActivity receives the plain file Uri of photoFile here, not
			                    // the content Uri the camera wrote through.
			                    Uri imgUri = Uri.fromFile(photoFile);
			        			intent.setData(imgUri);
			        			intent.putExtra("strUploadUrl",uploadUrl);
			        			intent.putExtra("mUid",uid );
			        			intent.putExtra("mType",imageType);
			        			intent.putExtra("mLuaFunctionId",luaFunctionId);
			        			// The extras carry everything AppActivity needs to do the
			        			// upload itself.
			        			setResult(RESULT_OK, intent);
		        				finish();
        					}
                        }else{
                        	finish();
                        }
                        break;
                    }
                    case 1002: {// 相册
                        // A cancelled pick can return null data; in that case, or when the result
                        // is not OK, the activity just closes.
                        if (data != null) {
                            if (resultCode == Activity.RESULT_OK) {
            					if(imageType == 0){
                                    this.pendingIntent = data;
        							final Timer timer =new Timer();
        							TimerTask task = new TimerTask () {                
        							    public void run () {                
        							        startCrop(pendingIntent.getData(), 150);
        							        timer.cancel();
        							    }                
        							};                
        							timer.schedule(task , 200);
            					}
	        					else{
	        					    // The gallery's own result intent is reused: the same four
	        					    // upload extras are added to it, so the caller gets the picked
	        					    // image's Uri along with them.
	        					    data.putExtra("strUploadUrl",uploadUrl);
	        					    data.putExtra("mUid",uid );
	        					    data.putExtra("mType",imageType);
	        					    data.putExtra("mLuaFunctionId",luaFunctionId);
			        				setResult(RESULT_OK, data);
			        				finish();
	        					}
                            }else{
                            	finish();
                            }
                        }else{
                        	finish();
                        }
                                 
                        break;
                    }
                    case 1003: {//裁剪
    					if (resultCode == Activity.RESULT_OK) {
    						if (data != null) {
                                // The upload runs on a new thread, because Android forbids network
                                // I/O on the main thread. finish() follows right away, so the
                                // activity closes while the upload carries on with data.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadBitmap(data);
                                    }
                                }).start();

    							finish();
    						}
    					}else{
    						finish();
    					}
                        break;
                    }

                    // Any other request code just closes the activity.
                    default:
                        finish();
                        break;
                }
    }

    /**
     * The answer to the storage permissions asked under 1004: once both are granted the gallery
     * opens, else the activity closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts false when grantResults is empty (an interrupted request), then ANDs each result.
        // For example, [GRANTED, DENIED] gives false and the activity closes.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == 1004 && granted) {
            Intent intent = new Intent(Intent.ACTION_PICK,null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
            startActivityForResultLogged(this, intent, 1002);
        } else {
            finish();
        }
    }

    // Starts the activity for a result through the SafeDK call logger; a null intent is ignored.
    public static void startActivityForResultLogged(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
