/*
 * Gathers device, app, network and SIM details for the game and packs them into one JSON string.
 * getDeviceInfoJson calls the other static helpers and copies the SIM fields out of the object
 * that getSimInfo builds. getVersionName, getSimInfo and getNetworkType catch their own failures
 * and fall back to empty strings. The helpers read the context from Cocos2dxActivity or
 * GameBase.activity, so the game activity must exist. If any put or getString in getDeviceInfoJson
 * throws, the whole result becomes an empty string.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

import main.org.cocos2dx.lua.GameBase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class DeviceInfo {

    public DeviceInfo() {}

    /**
     * Reads the package name from GameBase.activity rather than the Cocos2dx context used by the
     * other helpers. A null activity makes this throw.
     */
    public static String  getPackageName(){

        return GameBase.activity.getPackageName();
    }

    /**
     * Returns the installed versionName. It returns an empty string when the lookup throws or the
     * name is null or empty.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            String pName = Cocos2dxActivity.getContext().getPackageName();
            PackageInfo pInfo = Cocos2dxActivity.getContext().getPackageManager()
                    .getPackageInfo(pName, 0);
            versionName = pInfo.versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            }
        }
        catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return "";
    }

    /*
     * 获取SIM卡imsi信息
     * */


    public static JSONObject getSimInfo() {
        // Each field starts empty. If the telephony calls throw partway, later fields stay empty
        // and the object still gets all four keys.
        String imsi = "";
        String imsiName = "";
        String imsiCon = "";
        String state = "";
        JSONObject ret = new JSONObject();
        try {
            TelephonyManager tm = (TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSimOperator();
            imsiName = tm.getSimOperatorName();
            imsiCon = tm.getSimCountryIso();
            // getSimState is read twice. READY maps to "good" and ABSENT to "no-sim". Every other
            // state, such as locked or unknown, maps to the string "null".
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                Log.i("imsi state", "良好");
                state = "good";
            } else if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                Log.i("imsi state", "无SIM卡");
                state = "no-sim";
            } else {
                Log.i("imsi state", "SIM卡被锁定或未知的状态");
                state = "null";
            }
        } catch (Exception e) {
        }
        // Logs the operator code, operator name and country iso joined without separators.
        Log.i("getImsi", imsi + imsiName + imsiCon);
        try {
            ret.put("imsi", imsi);
            ret.put("name", imsiName);
            ret.put("con", imsiCon);
            ret.put("state", state);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    /**
     * Returns a fresh random UUID on each call. getDeviceInfoJson stores it under "mac", so that
     * value differs on every call.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns "WIFI" for Wi-Fi or a generation label for mobile. It returns an empty string when
     * no network is connected, when the network is another type, or on any exception.
     */
    public static String getNetworkType() {
        String netType = "";

        try{

            ConnectivityManager cm = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // NetworkInfo对象不为空且已连接 则获取该networkInfo的类型
            if (info != null && info.isConnected()) {
                int nType = info.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    // WIFI
                    netType = "WIFI";
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    // 手机网络需要进一步判断
                    String extra = info.getSubtypeName();
                    Log.e("cocos2d-x", "Network getSubtypeName : " + extra);
                    // Example: a subtype of LTE gives "4G", HSPA gives "3G" and EDGE gives "2G".
                    int subType = info.getSubtype();
                    // Any unlisted subtype falls to the name check in default.
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = "4G";
                            break;
                        default:
                            // The name match ignores case. Any other name becomes the result
                            // unchanged, so callers can receive values beyond WIFI, 2G, 3G and 4G.
                            // A null name throws here and is caught, which leaves the result
                            // empty.
                            if (extra.equalsIgnoreCase("TD-SCDMA") ||
                                    extra.equalsIgnoreCase("WCDMA") ||
                                    extra.equalsIgnoreCase("CDMA2000")) {
                                netType = "3G";
                            } else {
                                netType = extra;
                            }
                            break;
                    }
                    Log.e("cocos2d-x", "Network getSubtype : " + subType);
                }
            }
        }catch (Exception ignored) {
        }


        Log.e("cocos2d-x", "Network Type : " + netType);
        return netType;
    }

    /**
     * The model, OS release and locale country come straight from the platform. The remaining
     * fields come from the helpers above.
     */
    public static String getDeviceInfoJson() {
        JSONObject data = new JSONObject();

        try {

            data.put("model", Build.MODEL);
            data.put("osVersion", Build.VERSION.RELEASE);
            // The "mac" key holds a new random UUID, not a hardware address.
            data.put("mac", generateUuid());
            data.put("net", getNetworkType());
            data.put("appVersion", getVersionName());
            data.put("channel", GameBase.getStringResource("app_channel"));

            data.put("apkName", getPackageName() );

            data.put("countryCode", Locale.getDefault().getCountry() );

            // getSimInfo puts all four keys, so these reads throw only if one of its puts failed.
            // That sends the whole result to the catch below.
            JSONObject simInfo = getSimInfo();
            data.put("imsi", simInfo.getString("imsi"));
            data.put("imsiName", simInfo.getString("name"));
            data.put("imsiCon", simInfo.getString("con"));
            data.put("imsiState", simInfo.getString("state"));

            Log.e("CountryCode", Locale.getDefault().getCountry());

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards the fields gathered so far and returns an empty string rather
            // than partial JSON.
            return "";
        }

        return data.toString();

    }
}
