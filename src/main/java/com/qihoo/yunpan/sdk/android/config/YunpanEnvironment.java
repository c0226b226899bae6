/*
 * Keeps a per-user environment of three records: user-center info, user config and login info.
 * Each is serialized by SerializeUtil, encrypted with DesUtil and stored as a string in a
 * SharedPreferences file named after the user's qid. Each setter checks the record's errno, writes
 * the record, and then mirrors it into the shared in-memory YunpanSDKConstants.USER_INFO, creating
 * that holder if it is null. Each of the three record getters reads, decrypts and deserializes its
 * record and mirrors a usable result the same way. Switch_YunpanEnvironment loads all three for a
 * qid to make that user current, and Clear_YunpanEnvironment drops the in-memory holder.
 */
package com.qihoo.yunpan.sdk.android.config;

import android.content.SharedPreferences;

import com.qihoo.yunpan.sdk.android.http.action.GetUserConfig;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserConfig;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserInfo;
import com.qihoo.yunpan.sdk.android.util.DesUtil;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;
import com.qihoo.yunpan.sdk.android.util.SerializeUtil;

/**
 * 云盘环境更新
 *
 */
public final class YunpanEnvironment {

    /**
     * The file name is the qid followed by this suffix, so qid 12345 gives the preferences name
     * 12345_user_environment.xml, and each user gets a separate file.
     */
    private static final String ENVIRONMENT_NAME_AFTER = "_user_environment.xml";
    /**
     * The constant names do not match their values: ENVIRONMENT_PARRAM_USERLOGIN stores the
     * UserCenterInfo record and ENVIRONMENT_PARRAM_YUNPANLOGIN stores the UserLoginInfo record.
     * The key strings, not the names, decide whether records stored earlier are found again.
     */
    private static final String ENVIRONMENT_PARRAM_USERLOGIN = "UserCenterInfo";
    private static final String ENVIRONMENT_PARRAM_USERCONFIG = "YunpanUserConfig";
    private static final String ENVIRONMENT_PARRAM_YUNPANLOGIN = "UserLoginInfo";

    /**
     * 更新用户环境信息
     *
     * @return 是否切换成功
     */
    public static boolean Switch_YunpanEnvironment(String qid) {
        // The steps run in a fixed order (center info, then config, then login info), and the
        // method returns false at the first missing or non-success record.
        boolean isOK = false;
        UserCenterInfo userCenterInfo = null;
        YunpanUserConfig yunpanUserConfig = null;
        UserLoginInfo userLoginInfo = null;
        if (qid == null || qid.equals("")) {
            return isOK;
        }
        /**
         * 更新用户信息
         */
        userCenterInfo = getUserCenterInfo(qid);

        // Only this step checks the center record's errno, since getUserCenterInfo accepts any
        // record that carries a user qid. The later lookups key on the qid found inside this
        // record rather than on the argument.
        if (userCenterInfo == null
                || userCenterInfo.errno == null
                || !userCenterInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)
                || userCenterInfo.user == null
                || userCenterInfo.user.qid == null
                || userCenterInfo.user.qid.equals("")) {
            return isOK;
        }
        /**
         * 更新用户配置参数
         */
        yunpanUserConfig = getYunpanUserConfig(userCenterInfo.user.qid);
        if (yunpanUserConfig == null
                || yunpanUserConfig.errno == null
                || !yunpanUserConfig.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)) {
            return isOK;
        }

        /**
         * 用户登陆信息
         */
        userLoginInfo = getUserLoginInfo(userCenterInfo.user.qid);

        // Each getter writes into USER_INFO as soon as it decodes a record, so on an early false
        // return the parts read before the failing check are already in USER_INFO.
        if (userLoginInfo == null
                || userLoginInfo.errno == null
                || !userLoginInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)) {
            return isOK;
        } else {
            isOK = true;
        }
        /**
         * 后台获取用户配置
         */

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new plain thread and is not awaited, so the method returns before this
                // refresh finishes, and its outcome does not affect the result.
                GetUserConfig getUserConfig = new GetUserConfig();
                getUserConfig.getUserConfig();
            }
        }).start();

        return isOK;
    }

    /**
     * 清除用户环境
     */
    public static String Clear_YunpanEnvironment() {
        // Returns the qid of the user being dropped, or an empty string when USER_INFO lacks any
        // link of the chain; in that case USER_INFO is left as it is.
        String qid = "";
        if (YunpanSDKConstants.USER_INFO != null
                && YunpanSDKConstants.USER_INFO.center != null
                && YunpanSDKConstants.USER_INFO.center.user != null
                && YunpanSDKConstants.USER_INFO.center.user.qid != null) {
            qid = YunpanSDKConstants.USER_INFO.center.user.qid;
            // Only the in-memory holder is replaced with an empty one. The user's preferences file
            // is not touched, so a later Switch_YunpanEnvironment for the same qid can reload it.
            YunpanSDKConstants.USER_INFO = new YunpanUserInfo();
        }
        return qid;
    }

    /**
     * Returns null for a null or empty qid, or when obtaining the context or the preferences
     * throws; mode 0 is Context.MODE_PRIVATE.
     */
    public static SharedPreferences getYunpanEnvironment(String qid) {
        SharedPreferences sp = null;
        String name = "";
        if (qid == null || qid.equals("")) {
            return sp;
        }
        try {
            name = qid + ENVIRONMENT_NAME_AFTER;
            sp = YunpanApplication.getContext().getSharedPreferences(name, 0);
        } catch (Exception ex) {
            SDKLogUtil.writeLog(ex);
            ex.printStackTrace();
            sp = null;
        }

        return sp;
    }

    /**
     * Unlike the other two setters, this one keys the file on the qid inside the record, so it can
     * store a user other than the current one.
     */
    public static boolean setUserCenterInfo(UserCenterInfo userCenterInfo) {
        boolean isSuccess = false;
        SharedPreferences sp = null;
        SharedPreferences.Editor editor = null;
        String objectString = "";
        try {
            if (userCenterInfo != null
                    && userCenterInfo.user != null
                    && userCenterInfo.errno != null
                    && userCenterInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)
                    && userCenterInfo.user.qid != null
                    && !userCenterInfo.user.qid.equals("")) {
                /**
                 * 获取然后加密
                 */
                objectString = getEncryptObjectDes(userCenterInfo);
                sp = getYunpanEnvironment(userCenterInfo.user.qid);
                // An empty encryption result means serialization or encryption produced nothing,
                // and then nothing is written.
                if (sp == null || objectString == null || objectString.equals("")) {
                    return isSuccess;
                }
                editor = sp.edit();
                editor.putString(ENVIRONMENT_PARRAM_USERLOGIN, objectString);
                // commit writes synchronously on the calling thread, and the in-memory copy is
                // updated only after it.
                editor.commit();
                if (YunpanSDKConstants.USER_INFO == null) {
                    YunpanSDKConstants.USER_INFO = new YunpanUserInfo();
                }
                YunpanSDKConstants.USER_INFO.center = userCenterInfo;
                isSuccess = true;
            }
        } catch (Exception ex) {
            SDKLogUtil.writeLog(ex);
            ex.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    public static boolean setYunpanUserConfig(YunpanUserConfig yunpanUserConfig) {
        boolean isSuccess = false;
        SharedPreferences sp = null;
        SharedPreferences.Editor editor = null;
        String objectString = "";
        // The file is chosen by the current qid from YunpanSDKConstants, read before the try
        // block, not by anything inside the config record.
        String qid = YunpanSDKConstants.getParameter_QID();
        try {
            if (yunpanUserConfig == null
                    || yunpanUserConfig.errno == null
                    || !yunpanUserConfig.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)
                    || qid == null || qid.equals("")) {
                return isSuccess;
            }

            /**
             * 获取然后加密
             */
            objectString = getEncryptObjectDes(yunpanUserConfig);
            sp = getYunpanEnvironment(qid);
            if (sp == null || objectString == null || objectString.equals("")) {
                return isSuccess;
            }
            editor = sp.edit();
            editor.putString(ENVIRONMENT_PARRAM_USERCONFIG, objectString);
            editor.commit();
            if (YunpanSDKConstants.USER_INFO == null) {
                YunpanSDKConstants.USER_INFO = new YunpanUserInfo();
            }
            YunpanSDKConstants.USER_INFO.config = yunpanUserConfig;
            isSuccess = true;
        } catch (Exception ex) {
            SDKLogUtil.writeLog(ex);
            ex.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    public static boolean setUserLogin(UserLoginInfo userLoginInfo) {
        boolean isSuccess = false;
        SharedPreferences sp = null;
        SharedPreferences.Editor editor = null;
        String objectString = "";
        // Keyed the same way as setYunpanUserConfig, by the current qid rather than the record's
        // contents.
        String qid = YunpanSDKConstants.getParameter_QID();
        try {
            if (userLoginInfo == null
                    || userLoginInfo.errno == null
                    || !userLoginInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)
                    || qid == null || qid.equals("")) {
                return isSuccess;
            }
            /**
             * 获取然后加密
             */
            objectString = getEncryptObjectDes(userLoginInfo);
            sp = getYunpanEnvironment(qid);
            if (sp == null || objectString == null || objectString.equals("")) {
                return isSuccess;
            }
            editor = sp.edit();
            editor.putString(ENVIRONMENT_PARRAM_YUNPANLOGIN, objectString);
            editor.commit();
            if (YunpanSDKConstants.USER_INFO == null) {
                YunpanSDKConstants.USER_INFO = new YunpanUserInfo();
            }
            YunpanSDKConstants.USER_INFO.loginInfo = userLoginInfo;
            isSuccess = true;
        } catch (Exception ex) {
            SDKLogUtil.writeLog(ex);
            ex.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    public static UserCenterInfo getUserCenterInfo(String qid) {
        UserCenterInfo userCenterInfo = null;
        SharedPreferences sp = null;
        String userCenterInfoString = "";
        // Unlike the config and login getters, an empty qid here is not replaced by the current
        // one, and the method returns null.
        if (qid == null || qid.equals("")) {
            return userCenterInfo;
        }
        try {
            sp = getYunpanEnvironment(qid);
            if (sp != null) {
                userCenterInfoString = sp.getString(ENVIRONMENT_PARRAM_USERLOGIN, "");
                if (userCenterInfoString != null && !userCenterInfoString.equals("")) {
                    // The cast sits inside the try, so a stored object of another type ends as a
                    // ClassCastException caught below and a null result.
                    userCenterInfo = (UserCenterInfo) getDecryptObjectDes(userCenterInfoString);
                    // A decoded record without a user qid is discarded and USER_INFO is left
                    // unchanged; the errno is not checked here.
                    if (userCenterInfo == null
                            || userCenterInfo.user == null
                            || userCenterInfo.user.qid == null
                            || userCenterInfo.user.qid.equals("")) {
                        userCenterInfo = null;
                    } else {
                        if (YunpanSDKConstants.USER_INFO == null) {
                            YunpanSDKConstants.USER_INFO = new YunpanUserInfo();
                        }
                        YunpanSDKConstants.USER_INFO.center = userCenterInfo;
                    }
                }
            }
        } catch (Exception ex) {
            SDKLogUtil.writeLog(ex);
            ex.printStackTrace();
            userCenterInfo = null;
        }
        return userCenterInfo;
    }

    public static YunpanUserConfig getYunpanUserConfig(String qid) {
        YunpanUserConfig yunpanUserConfig = null;
        String qidTemp = "";
        SharedPreferences sp = null;
        String objectString = "";
        // An empty argument falls back to the current qid from YunpanSDKConstants.
        if (qid != null && !qid.equals("")) {
            qidTemp = qid;
        } else {
            qidTemp = YunpanSDKConstants.getParameter_QID();
        }

        if (qidTemp == null || qidTemp.equals("")) {
            return yunpanUserConfig;
        }
        try {
            sp = getYunpanEnvironment(qidTemp);
            if (sp != null) {
                objectString = sp.getString(ENVIRONMENT_PARRAM_USERCONFIG, "");
                if (objectString == null || objectString.equals("")) {
                    return yunpanUserConfig;
                }
                // Any non-null decoded object is accepted and mirrored; its errno is not checked
                // on load.
                yunpanUserConfig = (YunpanUserConfig) getDecryptObjectDes(objectString);
                if (yunpanUserConfig != null) {
                    if (YunpanSDKConstants.USER_INFO == null) {
                        YunpanSDKConstants.USER_INFO = new YunpanUserInfo();
                    }
                    YunpanSDKConstants.USER_INFO.config = yunpanUserConfig;
                }
            }
        } catch (Exception ex) {
            SDKLogUtil.writeLog(ex);
            ex.printStackTrace();
            yunpanUserConfig = null;
        }
        return yunpanUserConfig;
    }

    /**
     * Follows the same qid fallback and decoding rules as getYunpanUserConfig, applied to the
     * login record.
     */
    public static UserLoginInfo getUserLoginInfo(String qid) {
        UserLoginInfo userLoginInfo = null;
        String qidTemp = "";
        SharedPreferences sp = null;
        String objectString = "";
        if (qid != null && !qid.equals("")) {
            qidTemp = qid;
        } else {
            qidTemp = YunpanSDKConstants.getParameter_QID();
        }

        if (qidTemp == null || qidTemp.equals("")) {
            return userLoginInfo;
        }
        try {
            sp = getYunpanEnvironment(qidTemp);
            if (sp != null) {
                objectString = sp.getString(ENVIRONMENT_PARRAM_YUNPANLOGIN, "");
                if (objectString == null || objectString.equals("")) {
                    return userLoginInfo;
                }
                userLoginInfo = (UserLoginInfo) getDecryptObjectDes(objectString);
                if (userLoginInfo != null) {
                    if (YunpanSDKConstants.USER_INFO == null) {
                        YunpanSDKConstants.USER_INFO = new YunpanUserInfo();
                    }
                    YunpanSDKConstants.USER_INFO.loginInfo = userLoginInfo;
                }
            }

        } catch (Exception ex) {
            SDKLogUtil.writeLog(ex);
            ex.printStackTrace();
            userLoginInfo = null;
        }
        return userLoginInfo;
    }

    /**
     * 将Model加密
     *
     * @param object
     * @return 加密后的字符串
     */
    public static String getEncryptObjectDes(Object object) {
        // Returns an empty string when the object is null or serializes to nothing, and otherwise
        // whatever encryptDES returns; the setters treat null or empty as failure.
        String result = "";
        String objectString = "";
        if (object != null) {
            objectString = SerializeUtil.ObjectToStr(object);
            if (objectString != null && !objectString.equals("")) {
                result = new DesUtil().encryptDES(objectString);
            }
        }
        return result;
    }

    /**
     * 解密成 Model
     *
     * @param objectString
     * @return 解密后的对象
     */
    public static Object getDecryptObjectDes(String objectString) {
        // Reverses getEncryptObjectDes by decrypting first, then deserializing. Empty input or an
        // empty decryption yields null, and the caller casts the result.
        String result = "";
        Object object = null;
        if (objectString != null && !objectString.equals("")) {
            result = new DesUtil().decryptDES(objectString);
            if (result != null && !result.equals("")) {
                object = SerializeUtil.StrToObject(result);
            }
        }
        return object;
    }

}
