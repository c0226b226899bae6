/*
 * Opens an upload by posting file metadata to the MUpload.request endpoint of the assigned upload
 * address. doUploadRequest validates its inputs, keeps the file hash, the token tk and the upload
 * info, reads the local file's size and modification time, and then calls doAction.
 * getMultipartEntity turns this state into form fields plus a "file" part that holds the upload
 * info as JSON under a "request" key. parseContent reads the UTF-8 reply into an
 * UploadRequestInfo. Failures are reported through errno and errmsg rather than thrown.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetAddrInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadRequestInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.model.RequestUploadInfo;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.io.File;
import java.net.URI;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 请求上传地址（发起上传信息请求）
 */
public final class UploadRequest extends SdkBaseAction<UploadRequestInfo> {

    public UploadRequest() {
        super(UploadRequestInfo.class);
    }

    /**
     * Defaults to true; when false, the is_createdir form field is left out, not sent as 0.
     */
    private boolean isCreateDir = true;

    public boolean isCreateDir() {
        return isCreateDir;
    }

    public void setCreateDir(boolean isCreateDir) {
        this.isCreateDir = isCreateDir;
    }

    /**
     * doUploadRequest fills these and getMultipartEntity and getRequstUri read them, so they
     * always reflect the most recent call.
     */
    private String _localFileName = "";
    private String _remoteFileName = "";
    private String _fileHash = "";
    private String _tk = "";
    private long _fileSize = 0;
    private long _fileLastModified = 0;

    private SyncGetAddrInfo _addInfo = null;
    private RequestUploadInfo _uploadInfo = null;

    /**
     * 请求上传数据
     * @param localFileName 本地文件路径
     * @param remoteFileName 远程文件路径
     * @param uploadInfo 上传文件信息实例
     * @param addInfo 要上传的地址信息
     */
    public UploadRequestInfo doUploadRequest(String localFileName, String remoteFileName, RequestUploadInfo uploadInfo, SyncGetAddrInfo addInfo) {
        UploadRequestInfo info = new UploadRequestInfo();

        File file = null;

        try {
            // Every string input must be non-empty, including fileHash and the address fields up
            // and tk; any gap yields ERROR_PARAM before a field is touched.
            if (localFileName == null || localFileName.equals("") || remoteFileName == null || remoteFileName.equals("") || uploadInfo == null || uploadInfo.fileHash == null || uploadInfo.fileHash.equals("") || addInfo == null || addInfo.data == null || addInfo.data.up == null || addInfo.data.up.equals("") || addInfo.data.tk == null || addInfo.data.tk.equals("")) {
                info.errno = YunpanSDKConfig.ERROR_PARAM;
                info.errmsg = TransferStatus.getErrorContentMessage(info.errno);

                return info;
            }

            this._uploadInfo = uploadInfo;
            this._addInfo = addInfo;
            this._localFileName = localFileName;
            this._remoteFileName = remoteFileName;
            this._fileHash = uploadInfo.fileHash;
            this._tk = addInfo.data.tk;

            // 判断文件是否存在
            file = new File(_localFileName);

            if (!file.exists() || file.isDirectory()) {
                info.errno = YunpanSDKConfig.ERROR_FILE_NOEXIST;
                info.errmsg = TransferStatus.getErrorContentMessage(info.errno);

                return info;
            }

            // Size and time are read just before the request. lastModified is in milliseconds and
            // is cut to whole seconds, so 5999 ms becomes 5.
            this._fileSize = file.length();
            this._fileLastModified = file.lastModified() / 1000;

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
        return http.getRequestUri(YunpanSDKConstants.getUploadUrl(this._addInfo), "MUpload.request");
    }

    /**
     * 此次请求的内容
     */
    @Override
    protected MultipartEntity getMultipartEntity() throws Throwable {
        MultipartEntity mpe = new MultipartEntity();
        mpe.addPart("token", new StringBody(YunpanSDKConstants.getParameter_Token(), Charset.forName("UTF-8")));
        mpe.addPart("fname", new StringBody(this._remoteFileName, Charset.forName("UTF-8")));
        mpe.addPart("fsize", new StringBody(String.valueOf(this._fileSize), Charset.forName("UTF-8")));
        // fctime and fmtime carry the same modification time; no separate creation time is read.
        mpe.addPart("fctime", new StringBody(String.valueOf(this._fileLastModified), Charset.forName("UTF-8")));
        mpe.addPart("fmtime", new StringBody(String.valueOf(this._fileLastModified), Charset.forName("UTF-8")));
        // fattr is always sent as 0.
        mpe.addPart("fattr", new StringBody("0", Charset.forName("UTF-8")));
        mpe.addPart("fhash", new StringBody(this._fileHash, Charset.forName("UTF-8")));
        mpe.addPart("tk", new StringBody(this._tk, Charset.forName("UTF-8")));
        // The flag is only ever sent as 1; when false the field is absent.
        if (this.isCreateDir) mpe.addPart("is_createdir", new StringBody("1", Charset.forName("UTF-8")));

        // Despite the variable name, this holds JSON: the upload info's toJson output placed under
        // the "request" key.
        String xml = "{\"request\":" + this._uploadInfo.toJson() + "}";

        // getBytes without a charset uses the platform default encoding; the part is labelled
        // text/plain and named file.dat.
        FormBodyPart fp = new FormBodyPart("file", new ByteArrayBody(xml.getBytes(), "text/plain", "file.dat"));
        mpe.addPart(fp);

        return mpe;
    }

    @Override
    protected UploadRequestInfo parseContent(ResponseContent rc) throws Throwable {
        String responseStr = new String(rc.responseBytes, "UTF-8");
        ParseJsonUtil parseUtil = new ParseJsonUtil();
        return parseUtil.parseUploadRequestInfo(responseStr);
    }

}
