/*
 * Asks the Wapi service for the current user's level through User.getUserLevelInfo, sending token,
 * q and t as cookies. The UTF-8 reply is parsed into a UserLevelInfo, and any thrown error becomes
 * ERROR_OTHER_EXCEPTION on the returned object.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.UserLevelInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户级别
 */
public final class UserGetUserLevel extends SdkBaseAction<UserLevelInfo> {

    public UserGetUserLevel() {
        super(UserLevelInfo.class);
    }

    /**
     * 获取当前登录用户的级别信息
     */
    public UserLevelInfo getUserLevel() {
        UserLevelInfo info = new UserLevelInfo();

        try {
            // On success the parsed object replaces the placeholder, so the catch below only ever
            // writes into the placeholder.
            info = this.doAction();
        } catch (Throwable e) {
            SDKLogUtil.writeLog(e);
            e.printStackTrace();
            info.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
            info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
        }

        return info;
    }

    /**
     * 请求的地址
     */
    @Override
    protected URI getRequstUri() throws Throwable {
        HttpShotConnector http = new HttpShotConnector();
        // Uses the Wapi base address, while the user detail lookup uses the Api one.
        return http.getRequestUri(YunpanSDKConstants.getConfig_Wapi(false), "User.getUserLevelInfo");
    }

    /**
     * 设置cookie的内容
     */
    @Override
    protected Map<String, String> getRequestCookie() throws Throwable {
        Map<String, String> cookie = new HashMap<String, String>();
        cookie.put("token", YunpanSDKConstants.getParameter_Token());
        // q and t come from YunpanSDKConstants alongside the token; all three go out as cookies,
        // not as form fields.
        cookie.put("q", YunpanSDKConstants.getParameter_Q());
        cookie.put("t", YunpanSDKConstants.getParameter_T());

        return cookie;
    }

    @Override
    protected UserLevelInfo parseContent(ResponseContent rc) throws Throwable {
        String responseStr = new String(rc.responseBytes, "UTF-8");

        ParseJsonUtil parseUtil = new ParseJsonUtil();
        return parseUtil.parseUserLevel(responseStr);
    }

}
