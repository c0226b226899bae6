/*
 * Fetches the signed-in user's details through User.getUserDetail. It asks for user info and for a
 * head image size chosen by headType, then appends a src query parameter carrying the URL-encoded
 * AUTH_NAME to the returned image URL. Any error thrown along the way comes back as a UserDetail
 * with errno and errmsg set.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.UserDetail;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户的相关信息
 */
public final class UserGetUserDetail extends SdkBaseAction<UserDetail> {

    public UserGetUserDetail() {
        super(UserDetail.class);
    }

    public enum HeadImageType {
        small, normal, lager;
    }

    /**
     * Defaults to normal, which getHeadContent maps to 100_100.
     */
    private HeadImageType headType = HeadImageType.normal;

    public HeadImageType getHeadType() {
        return headType;
    }

    public void setHeadType(HeadImageType headType) {
        this.headType = headType;
    }

    /**
     * 获取当前登录用户的相关信息
     */
    public UserDetail getUserDetail() {
        UserDetail ud = new UserDetail();
        try {
            ud = this.doAction();
            // This runs only after doAction returns, so the image URL is changed only on a parsed
            // response. On a throw, the catch fills in the empty UserDetail created above.
            this.dealUserDetail(ud);
        } catch (Throwable e) {
            SDKLogUtil.writeLog(e);
            e.printStackTrace();
            ud.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
            ud.errmsg = TransferStatus.getErrorContentMessage(ud.errno);
        }

        return ud;
    }

    /**
     * 对获取到的用户信息进行处理
     */
    private void dealUserDetail(UserDetail ud) {
        // If AUTH_NAME is null or cannot be encoded, the parameter stays a bare src= with an empty
        // value.
        String param = "src=";
        if (YunpanSDKConstants.AUTH_NAME != null) {
            try {
                param += URLEncoder.encode(YunpanSDKConstants.AUTH_NAME, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                SDKLogUtil.writeLog(e);
                e.printStackTrace();
            }
        }

        if (ud != null && ud.data != null && ud.data.image_url != null && !ud.data.image_url.equals("")) {
            // The separator depends on whether a query already exists: a.png becomes a.png?src=X,
            // while a.png?s=1 becomes a.png?s=1&src=X.
            if (ud.data.image_url.contains("?")) {
                ud.data.image_url += "&" + param;
            } else {
                ud.data.image_url += "?" + param;
            }
        }
    }

    private String getHeadContent() {
        // small and a null headType both give 48_48; normal gives 100_100 and lager gives 200_200.
        String ret = "48_48";

        if (this.headType != null) {
            if (this.headType == HeadImageType.small) {
                ret = "48_48";
            } else if (this.headType == HeadImageType.normal) {
                ret = "100_100";
            } else if (this.headType == HeadImageType.lager) {
                ret = "200_200";
            }
        }

        return ret;
    }

    /**
     * 请求的地址
     */
    @Override
    protected URI getRequstUri() throws Throwable {
        HttpShotConnector http = new HttpShotConnector();
        return http.getRequestUri(YunpanSDKConstants.getConfig_Api(false), "User.getUserDetail");
    }

    /**
     * 设置cookie的内容
     */
    @Override
    protected Map<String, String> getRequestCookie() throws Throwable {
        Map<String, String> cookie = new HashMap<String, String>();
        cookie.put("token", YunpanSDKConstants.getParameter_Token());
        cookie.put("user_info", "1");
        cookie.put("user_img_size", this.getHeadContent());

        return cookie;
    }

    @Override
    protected UserDetail parseContent(ResponseContent rc) throws Throwable {
        String responseStr = new String(rc.responseBytes, "UTF-8");

        ParseJsonUtil parseUtil = new ParseJsonUtil();
        return parseUtil.parseUserDetail(responseStr);
    }

}
