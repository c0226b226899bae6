/*
 * Holds process-wide SDK settings, caches facts about the app and device, and resolves server
 * addresses from the signed-in user's data. The version-name, device-id and model getters read
 * from the Android platform on a successful call, store the result in a private static, and return
 * that cached value afterwards. When there is no context or an exception occurs, they return
 * DEVICE_DEFAULT_VALUE and leave the cache as it was. The user and config getters walk USER_INFO
 * with null checks and return an empty string when any link is missing, and the address resolvers
 * prefer a response's own address before falling back to the plain-HTTP API address.
 */
package com.qihoo.yunpan.sdk.android.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.yunpan.sdk.android.http.group.model.GroupDownloadFile;
import com.qihoo.yunpan.sdk.android.http.model.DownloadFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetAddrInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserInfo;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.model.IYunpanInterface;
import com.qihoo.yunpan.sdk.android.util.MD5Util;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.io.File;

public final class YunpanSDKConstants {

    /**
     * Fallback string returned by the version-name, device-id and model getters when the real
     * value cannot be read, so callers receive a non-null string rather than null.
     */
    public static final String DEVICE_DEFAULT_VALUE = "unkown";

    /**
     * Evaluated once at class load and ending in a separator, so other paths can be built by plain
     * concatenation; later changes to storage state are not reflected.
     */
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    public static String DEV_TYPE      = "android_sdk";

    public static String AUTH_NAME     = "yunpan_sdk";

    public static String AUTH_KEY      = "";

    public static String AUTH_SECRET   = "";

    public static String SECRET_KEY    = "YOUR_SECRET_KEY";

    public static String IS_KEEP_ALIVE = "1";

    public static String FROM          = "360cloud_mobile";

    /**
     * A negative value means not yet read; getAppVersionCode replaces it once package info is
     * found.
     */
    private static int    VERSION_CODE = -1;

    /**
     * Built once at class load from SDCARD_PATH and the AUTH_NAME value at that moment; with the
     * default name it is SDCARD_PATH + ".yunpan_sdk/.log/", and reassigning AUTH_NAME later does
     * not change it.
     */
    public static String  SDK_LOG_PATH = SDCARD_PATH + "." + AUTH_NAME + File.separator + ".log" + File.separator;
    public static boolean isLog = false;

    public static int getAppVersionCode() {
        Context             cx      = null;
        PackageManager      manager = null;
        PackageInfo         info    = null;

        try {
            // The package manager is queried only while the cache is negative; without a context
            // nothing is stored, -1 is returned, and the next call tries again.
            if (VERSION_CODE < 0) {
                cx      = YunpanApplication.getContext();

                if (null != cx) {
                    manager  = cx.getPackageManager();

                    info     = manager.getPackageInfo(cx.getPackageName(), 0);

                    if (null != info) {
                        VERSION_CODE = info.versionCode;
                    }
                }
            }

        } catch (Exception e) {
            // Errors such as getPackageInfo failing to find the package are logged and swallowed,
            // and the method still returns the cached value, which is -1 if nothing was stored.
            SDKLogUtil.writeLog(e);
            e.printStackTrace();
        }

        return VERSION_CODE;
    }

    /**
     * An empty string means not cached; getAppVersionName fills it on a successful read.
     */
    private static String VERSION_NAME = "";

    public static String getAppVersionName() {
        String              version_name    = null;
        Context             cx      = null;
        PackageManager      manager = null;
        PackageInfo         info    = null;

        try {
            // A null or empty cache counts as a miss, so a missing name is looked up again on
            // every call.
            if (null != VERSION_NAME && !VERSION_NAME.equals("")) {
                return VERSION_NAME;
            }

            cx = YunpanApplication.getContext();

            if (null == cx) {
                return DEVICE_DEFAULT_VALUE;
            }

            manager = cx.getPackageManager();

            info    = manager.getPackageInfo(cx.getPackageName(), 0);

            if (null == info) {
                return DEVICE_DEFAULT_VALUE;
            }

            version_name = info.versionName;

            // A null or empty versionName yields the fallback without caching it, leaving
            // VERSION_NAME empty.
            if (null == version_name || version_name.equals("")) {
                return DEVICE_DEFAULT_VALUE;
            }

            VERSION_NAME = info.versionName;
        } catch (Exception e) {
            SDKLogUtil.writeLog(e);
            e.printStackTrace();
            return DEVICE_DEFAULT_VALUE;
        }

        return VERSION_NAME;
    }

    private static String DEV_ID  = "";

    /**
     * Resolves an id from the telephony service, or from the Wi-Fi MAC when that is empty, then
     * hashes it and caches the hash.
     */
    public static String getDEV_ID() {
        TelephonyManager    tm      = null;
        String              devid   = "";
        WifiManager         wm      = null;
        Application         app     = null;
        WifiInfo            info    = null;

        try {
            if (null != DEV_ID && !DEV_ID.equals("")) {
                return DEV_ID;
            }

            app     = YunpanApplication.getApplication();

            if (null == app) {
                return DEVICE_DEFAULT_VALUE;
            }

            tm      = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

            // Without the phone-state permission the platform throws a SecurityException here,
            // which the catch turns into the fallback, so the Wi-Fi branch is not reached in that
            // case.
            devid   = tm.getDeviceId();

            // no device id available: fall back to the Wi-Fi MAC address
            if (TextUtils.isEmpty(devid)) {
                wm    = (WifiManager)app.getSystemService(Context.WIFI_SERVICE);

                // A null connection info leaves devid empty, and it is still passed to the hash
                // step below.
                info  = wm.getConnectionInfo();

                if (null != info) {
                    devid = info.getMacAddress();
                }
            }

            // Only the MD5Util result is stored and returned, never the raw id; the check that
            // follows turns a null or empty result into the fallback.
            devid = MD5Util.getMD5code(devid);

            if (null == devid || devid.equals("")) {
                return DEVICE_DEFAULT_VALUE;
            }

            // Only a non-empty hashed id is cached, so a failed lookup is retried on the next
            // call.
            DEV_ID = devid;
        } catch (Exception e) {
            SDKLogUtil.writeLog(e);
            e.printStackTrace();
            return DEVICE_DEFAULT_VALUE;
        }


        return DEV_ID;
    }

    public static String CHANNEL_CODE = "";

    private static String PHONE_MODEL = "";

    public static String getPhoneModel() {
        try {
            if (null != PHONE_MODEL && !PHONE_MODEL.equals("")) {
                return PHONE_MODEL;
            }

            // Build.MODEL is fixed for the process, so once cached the value does not need to be
            // refreshed.
            if (null == Build.MODEL || Build.MODEL.equals("")) {
                return DEVICE_DEFAULT_VALUE;
            }

            PHONE_MODEL = Build.MODEL;
        } catch (Exception e) {
            SDKLogUtil.writeLog(e);
            e.printStackTrace();
            return DEVICE_DEFAULT_VALUE;
        }

        return PHONE_MODEL;
    }

    /**
     * Mutable user state shared by the whole SDK; every getter below reads it on each call, so
     * replacing this object or its nested fields changes their results immediately.
     */
    public static YunpanUserInfo USER_INFO = new YunpanUserInfo();

    /**
     * Returns center.Q, or "" when USER_INFO, center or Q is null or Q is empty, so callers can
     * append the value to a request without their own null checks.
     */
    public static String getParameter_Q() {
        String ret = "";

        if (null != USER_INFO
                && null != USER_INFO.center
                && null != USER_INFO.center.Q
                && !USER_INFO.center.Q.equals("")) {
            ret = USER_INFO.center.Q;
        }

        return ret;
    }

    /**
     * Same null-safe walk as getParameter_Q but for center.T.
     */
    public static String getParameter_T() {
        String ret = "";

        if (null != USER_INFO
                && null != USER_INFO.center
                && null != USER_INFO.center.T
                && !USER_INFO.center.T.equals("")) {
            ret = USER_INFO.center.T;
        }

        return ret;
    }

    /**
     * Reads the token from loginInfo.data rather than center, so it stays "" until login data has
     * been stored even when center is populated.
     */
    public static String getParameter_Token() {
        String ret = "";

        if (null != USER_INFO
                && null != USER_INFO.loginInfo
                && null != USER_INFO.loginInfo.data
                && null != USER_INFO.loginInfo.data.token
                && !USER_INFO.loginInfo.data.token.equals("")) {
            ret = USER_INFO.loginInfo.data.token;
        }

        return ret;
    }

    /**
     * Walks one level deeper, through center.user, and returns "" if any of the four links is
     * missing.
     */
    public static String getParameter_QID() {
        String ret = "";

        if (null != USER_INFO
                && null != USER_INFO.center
                && null != USER_INFO.center.user
                && null != USER_INFO.center.user.qid
                && !USER_INFO.center.user.qid.equals("")) {
            ret = USER_INFO.center.user.qid;
        }

        return ret;
    }

    /**
     * Reads from config, which is separate from center, so it can be set while the login values
     * are still empty.
     */
    public static String getConfig_CID() {
        String ret = "";

        if (null != USER_INFO
                && null != USER_INFO.config
                && null != USER_INFO.config.cid
                && !USER_INFO.config.cid.equals("")) {
            ret = USER_INFO.config.cid;
        }

        return ret;
    }

    /**
     * isHttps picks the https or http field of api_url with no fallback between them; with isHttps
     * true and only http set, the result is "".
     */
    public static String getConfig_Api(boolean isHttps) {
        String ret = "";

        if (null != USER_INFO
                && null != USER_INFO.config
                && null != USER_INFO.config.api_url) {
            if (isHttps) {
                if (null != USER_INFO.config.api_url.https && !USER_INFO.config.api_url.https.equals("")) {
                    ret = USER_INFO.config.api_url.https;
                }
            }
            else {
                if (null != USER_INFO.config.api_url.http && !USER_INFO.config.api_url.http.equals("")) {
                    ret = USER_INFO.config.api_url.http;
                }
            }
        }

        return ret;
    }

    /**
     * Same selection as getConfig_Api but over up_url.
     */
    public static String getConfig_Up(boolean isHttps) {
        String ret = "";

        if (null != USER_INFO
                && null != USER_INFO.config
                && null != USER_INFO.config.up_url) {
            if (isHttps) {
                if (null != USER_INFO.config.up_url.https && !USER_INFO.config.up_url.https.equals("")) {
                    ret = USER_INFO.config.up_url.https;
                }
            }
            else {
                if (null != USER_INFO.config.up_url.http && !USER_INFO.config.up_url.http.equals("")) {
                    ret = USER_INFO.config.up_url.http;
                }
            }
        }

        return ret;
    }

    /**
     * Same selection as getConfig_Api but over dl_url.
     */
    public static String getConfig_Dl(boolean isHttps) {
        String ret = "";

        if (null != USER_INFO
                && null != USER_INFO.config
                && null != USER_INFO.config.dl_url) {
            if (isHttps) {
                if (null != USER_INFO.config.dl_url.https && !USER_INFO.config.dl_url.https.equals("")) {
                    ret = USER_INFO.config.dl_url.https;
                }
            }
            else {
                if (null != USER_INFO.config.dl_url.http && !USER_INFO.config.dl_url.http.equals("")) {
                    ret = USER_INFO.config.dl_url.http;
                }
            }
        }

        return ret;
    }

    /**
     * Same selection as getConfig_Api but over q_url.
     */
    public static String getConfig_Q(boolean isHttps) {
        String ret = "";

        if (null != USER_INFO
                && null != USER_INFO.config
                && null != USER_INFO.config.q_url) {
            if (isHttps) {
                if (null != USER_INFO.config.q_url.https && !USER_INFO.config.q_url.https.equals("")) {
                    ret = USER_INFO.config.q_url.https;
                }
            }
            else {
                if (null != USER_INFO.config.q_url.http && !USER_INFO.config.q_url.http.equals("")) {
                    ret = USER_INFO.config.q_url.http;
                }
            }
        }

        return ret;
    }

    /**
     * Same selection as getConfig_Api but over wapi_url.
     */
    public static String getConfig_Wapi(boolean isHttps) {
        String ret = "";

        if (null != USER_INFO
                && null != USER_INFO.config
                && null != USER_INFO.config.wapi_url) {
            if (isHttps) {
                if (null != USER_INFO.config.wapi_url.https && !USER_INFO.config.wapi_url.https.equals("")) {
                    ret = USER_INFO.config.wapi_url.https;
                }
            }
            else {
                if (null != USER_INFO.config.wapi_url.http && !USER_INFO.config.wapi_url.http.equals("")) {
                    ret = USER_INFO.config.wapi_url.http;
                }
            }
        }

        return ret;
    }

    /**
     * Priority is proxy, then url, then the plain-HTTP API address; for example proxy "" and url
     * "x" gives "x", and both null gives getConfig_Api(false), which is "" until config is loaded.
     */
    public static String getDownloadUrl(DownloadFileInfo downloadInfo) {
        String ret = "";

        // The outer test and the inner empty checks both lead to the same fallback; the outer one
        // only skips the inner checks when both fields are null.
        if (null != downloadInfo && (null != downloadInfo.url || null != downloadInfo.proxy)) {

            if (null != downloadInfo.proxy && !downloadInfo.proxy.equals("")) {
                ret = downloadInfo.proxy;
            }
            else if (null != downloadInfo.url && !downloadInfo.url.equals("")) {
                ret = downloadInfo.url;
            }
            else {
                ret = YunpanSDKConstants.getConfig_Api(false);
            }
        }
        else {
            ret = YunpanSDKConstants.getConfig_Api(false);
        }

        return ret;
    }

    /**
     * Same resolution for group files, with url_1 taking priority over url_2 and the plain-HTTP
     * API address as the last resort.
     */
    public static String getDownloadUrl(GroupDownloadFile downloadInfo) {
        String ret = "";

        if (null != downloadInfo && (null != downloadInfo.url_1 || null != downloadInfo.url_2)) {

            if (null != downloadInfo.url_1 && !downloadInfo.url_1.equals("")) {
                ret = downloadInfo.url_1;
            }
            else if (null != downloadInfo.url_2 && !downloadInfo.url_2.equals("")) {
                ret = downloadInfo.url_2;
            }
            else {
                ret = YunpanSDKConstants.getConfig_Api(false);
            }
        }
        else {
            ret = YunpanSDKConstants.getConfig_Api(false);
        }

        return ret;
    }

    /**
     * Upload address priority is data.proxy, then data.up, then the plain-HTTP API address; a null
     * getAddr or data goes straight to the fallback.
     */
    public static String getUploadUrl(SyncGetAddrInfo getAddr) {
        String ret = "";

        if (null != getAddr
                && null != getAddr.data
                && (null != getAddr.data.up || null != getAddr.data.proxy)) {

            if (null != getAddr.data.proxy && !getAddr.data.proxy.equals("")) {
                ret = getAddr.data.proxy;
            }
            else if (null != getAddr.data.up && !getAddr.data.up.equals("")) {
                ret = getAddr.data.up;
            }
            else {
                ret = YunpanSDKConstants.getConfig_Api(false);
            }
        }
        else {
            ret = YunpanSDKConstants.getConfig_Api(false);
        }

        return ret;
    }

    /**
     * Returns the internal files directory with a trailing separator, or "" when there is no
     * context or getFilesDir throws, so callers must treat "" as unavailable.
     */
    public static String getAppFilesDirPath() {
        String ret = "";

        Context cx = null;

        try {
            cx = YunpanApplication.getContext();
            if (null != cx) {
                ret = cx.getFilesDir().getAbsolutePath() + File.separator;
            }
        } catch (Exception e) {
            SDKLogUtil.writeLog(e);
            e.printStackTrace();
            ret = "";
        }

        return ret;
    }

    /**
     * A single callback slot for the whole process; setYunpanInterface overwrites whatever was
     * there.
     */
    private static IYunpanInterface yunpanInterface = null;

    public static IYunpanInterface getYunpanInterface() {
        return yunpanInterface;
    }

    /**
     * Returns true only if an interface was present and has now been cleared; false means the slot
     * was already empty.
     */
    public static boolean clearYunpanInterface() {
        boolean flag = false;

        if (null != yunpanInterface) {
            yunpanInterface = null;

            flag = true;
        }

        return flag;
    }

    public static void setYunpanInterface(IYunpanInterface yunpanInterface) {
        YunpanSDKConstants.yunpanInterface = yunpanInterface;
    }

    private static ErrorContentHash errorContent = null;

    /**
     * The instance is created on the first call and the same one is returned on every later call.
     */
    public static ErrorContentHash getErrorContent() {
        if (null == errorContent) {
            errorContent = new ErrorContentHash();
        }

        return errorContent;
    }
}
