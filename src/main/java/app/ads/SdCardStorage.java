/*
 * Keeps one string in two files on external storage, a primary and a backup. Saving writes both
 * files, and reading falls back to the backup when the primary is empty. The paths are static and
 * stay null until initPaths runs, so initPaths must come first. Before that, readPassword's null
 * path throws inside its catch-all and it returns "". savePassword checks for that case and does
 * nothing. Every entry point first calls ensureStorageAccess, which asks for the permission
 * without waiting for the answer and reports only whether storage is mounted.
 */
package app.ads;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import main.org.cocos2dx.lua.GameBase;

// 将密码保存到SD卡上的主文件和备份文件，主文件为空时从备份文件恢复
public class SdCardStorage {
    /**
     * Both read and write permissions are requested together, with request code 1, whenever write
     * permission is missing.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static String storageDir;

    private static String passwordFilePath;
    private static String backupFilePath;

    /**
     * Returns "" when storage is not mounted, so the paths built from it become just the relative
     * directory strings passed in.
     */
    public static String getExternalStoragePath(){
        String sdcardPath = "";
        //判断sd卡是否存在
        boolean haveSDCard = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (haveSDCard) sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return sdcardPath;
    }

    public static String generateUuid(){
        return UUID.randomUUID().toString();
    }

    /**
     * The parts are joined with no separator, so callers must supply the slashes. For example,
     * root "/storage" plus "/app/" plus "pw.txt" gives "/storage/app/pw.txt". The backup path uses
     * its own directory under the same root.
     */
    public static void initPaths(String sdcardDir,String backDir,String password_file,String password_bk_file){
        // The result is ignored and permission may still be pending, so the file creation below
        // can fail. Such failures are only printed.
        ensureStorageAccess();
        storageDir = getExternalStoragePath() + sdcardDir;
        passwordFilePath = storageDir + password_file;
        backupFilePath = getExternalStoragePath() + backDir + password_bk_file;

        File ff = new File(storageDir);
        if(!ff.exists()){
            boolean created = ff.mkdirs();
            Log.i("sdpath", created + " dir.mkdirs()");
        }
        File f = new File(passwordFilePath);
        if(!f.exists()){
            try{
                f.createNewFile();
            }catch(IOException e){
                e.printStackTrace();
            }
        }

        // Only the primary's directory is created above. If backDir does not exist, createNewFile
        // throws and the trace is printed.
        File b = new File(backupFilePath);
        if (!b.exists()){
            try{
                b.createNewFile();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    public static String readPassword(){
        // Returns "" at once when external storage is not mounted.
        if (!ensureStorageAccess()) return "";

        try{
            File dir = new File(storageDir);
            if(!dir.exists()){
                // mkdir creates only the last level, unlike the mkdirs used in initPaths and
                // savePassword.
                dir.mkdir();
            }
            File f = new File(passwordFilePath);
            if(!f.exists()){
                try{
                    f.createNewFile();
                }catch(IOException e){
                    e.printStackTrace();
                    return "";
                }
            }

            File b = new File(backupFilePath);
            if(!b.exists()){
                try{
                    b.createNewFile();
                }catch(IOException e){
                    e.printStackTrace();
                    return "";
                }
            }

            // Reads the whole file in 1024-byte chunks and decodes it with the platform default
            // charset, the same charset savePassword uses to encode.
            FileInputStream fin = new FileInputStream(f);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            int count;

            while((count = fin.read(buffer)) != -1){
                outStream.write(buffer, 0, count);
            }
            fin.close();
            outStream.close();
            byte[] outByte = outStream.toByteArray();
            String outStr = new String(outByte);
            // Falls back to the backup when the primary is empty. For example, primary "" and
            // backup "abc" writes "abc" back into both files and returns "abc". If both are empty,
            // the result is "".
            if(outStr.isEmpty()){
                fin = new FileInputStream(b);
                buffer = new byte[1024];
                outStream = new ByteArrayOutputStream();
                while((count = fin.read(buffer)) != -1){
                    outStream.write(buffer, 0, count);
                }
                fin.close();
                outStream.close();
                outByte = outStream.toByteArray();
                outStr = new String(outByte);

                if(!outStr.isEmpty()){
                    savePassword(outStr);
                    return new String(outByte);
                }else{
                    return "";
                }
            }else{
                // A non-empty primary is written back to both files on every read, which copies it
                // over the backup.
                savePassword(outStr);
                return new String(outByte);
            }
        }
        catch(Throwable t)
        {
            // Any failure, including null paths before initPaths, ends in the "" below.
            t.printStackTrace();
        }
        return "";
    }

    /**
     * The permission request is asynchronous; its answer goes to the activity with request code 1.
     * The return value reflects only the mount state, not whether permission was granted.
     */
    public static boolean ensureStorageAccess(){
        try{
            int per = ContextCompat.checkSelfPermission(GameBase.activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(per != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(GameBase.activity,
                        storagePermissions,
                        1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static void savePassword(String password) {
        if(!ensureStorageAccess()) return;
        // Guards against calls made before initPaths has set the paths.
        if(storageDir == null) return;

        try{
            File dir = new File(storageDir);
            if(!dir.exists()){
                dir.mkdirs();
            }
            File f = new File(passwordFilePath);
            if(!f.exists()){
                try{
                    f.createNewFile();
                }catch(IOException e){
                    e.printStackTrace();

                }
            }

            FileOutputStream fout1;
            try {
                // FileOutputStream truncates the file, so saving "" empties both files.
                // readPassword then returns "".
                fout1 = new FileOutputStream(f);
                fout1.write(password.getBytes());
                fout1.close();
            }
            catch(Throwable e){
                e.printStackTrace();
            }

            // Has its own try, so the backup is still written when writing the primary fails.
            File b = new File(backupFilePath);
            if(!b.exists()){
                try{
                    b.createNewFile();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }

            FileOutputStream fout2;
            try{
                fout2 = new FileOutputStream(b);
                fout2.write(password.getBytes());
                fout2.close();
            }catch(Throwable e){
                e.printStackTrace();
            }
        }catch(Throwable t)
        {
            t.printStackTrace();
            Log.i("savePasswordToSdCard", "i am error");
        }
    }
}
