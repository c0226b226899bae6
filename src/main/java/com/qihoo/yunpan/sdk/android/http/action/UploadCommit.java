/*
 * Sends the closing MUpload.commit call of an upload. doUploadCommit takes the upload address info
 * and the tid from the server's upload-request reply, stores them and then runs doAction. The
 * overrides build the URL from the stored address info and send token, tid and an optional
 * directory flag as cookies. Bad input or any thrown error comes back as an UploadCommitInfo with
 * errno and errmsg set.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetAddrInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadCommitInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadRequestInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传文件的完成操作
 */
public final class UploadCommit extends SdkBaseAction<UploadCommitInfo> {

    public UploadCommit() {
        super(UploadCommitInfo.class);
    }

    /**
     * Defaults to true; when false, the is_createdir cookie is left out rather than sent as 0.
     */
    private boolean isCreateDir = true;

    public boolean isCreateDir() {
        return isCreateDir;
    }

    public void setCreateDir(boolean isCreateDir) {
        this.isCreateDir = isCreateDir;
    }

    private SyncGetAddrInfo _addInfo = null;
    private String _tid = "";

    /**
     * 上传文件后的确认
     * @param addInfo 分配的上传地址
     * @param requestInfo 请求上传时服务器返回的信息
     */
    public UploadCommitInfo doUploadCommit(SyncGetAddrInfo addInfo, UploadRequestInfo requestInfo) {
        UploadCommitInfo info = new UploadCommitInfo();

        try {
            // addInfo and its data, requestInfo and its data, and a non-empty tid must all be
            // present; otherwise ERROR_PARAM is returned and no request is sent.
            if (addInfo == null || addInfo.data == null || requestInfo == null || requestInfo.data == null || requestInfo.data.tid == null || requestInfo.data.tid.equals("")) {
                info.errno = YunpanSDKConfig.ERROR_PARAM;
                info.errmsg = TransferStatus.getErrorContentMessage(info.errno);

                return info;
            }

            this._addInfo = addInfo;
            this._tid = requestInfo.data.tid;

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
        // The base address comes from the stored address info through getUploadUrl, so
        // doUploadCommit must have stored it first.
        return http.getRequestUri(YunpanSDKConstants.getUploadUrl(this._addInfo), "MUpload.commit");
    }

    /**
     * 设置cookie的内容
     */
    @Override
    protected Map<String, String> getRequestCookie() throws Throwable {
        Map<String, String> cookie = new HashMap<String, String>();
        cookie.put("token", YunpanSDKConstants.getParameter_Token());
        cookie.put("tid", this._tid);
        // Only the true case adds a cookie.
        if (this.isCreateDir) cookie.put("is_createdir", "1");

        return cookie;
    }

    @Override
    protected UploadCommitInfo parseContent(ResponseContent rc) throws Throwable {
        String responseStr = new String(rc.responseBytes, "UTF-8");

        ParseJsonUtil parseUtil = new ParseJsonUtil();
        return parseUtil.parseUploadCommitInfo(responseStr);
    }
}
