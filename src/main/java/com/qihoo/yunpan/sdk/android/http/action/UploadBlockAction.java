/*
 * Uploads one block of a local file. doUploadBlock checks its arguments and that the path names an
 * existing file that is not a directory. It then stores the path, target URL and block in fields
 * and calls the inherited doAction. The overrides read those fields: getRequstUri builds the
 * MUpload.block address from the given URL, and getMultipartEntity reads the block's byte range,
 * AES-encrypts it and sends it as the only "file" part. getRequestCookie passes the block's hash,
 * offset, size, index and tid. Failures come back as an UploadBlockInfo with errno and errmsg set,
 * not as an exception.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlock;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlockInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.AesYunpanUtil;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * 上传文件分块（将文件分成块再上传）
 */
public final class UploadBlockAction extends SdkBaseAction<UploadBlockInfo> {

    public UploadBlockAction() {
        super(UploadBlockInfo.class);
    }

    /**
     * doUploadBlock sets these before doAction, and the overrides below read them, so one instance
     * carries one block's state at a time.
     */
    private String _localFileName = "";
    private String _url = "";
    private UploadBlock _block = null;

    /**
     * 上传文件的分块（将分块文件上传到服务器产地的地址）
     * @param localFileName 本地文件名
     * @param url 要上传的地址
     * @param block 分块信息实例
     */
    public UploadBlockInfo doUploadBlock(String localFileName, String url, UploadBlock block) {
        UploadBlockInfo info = new UploadBlockInfo();

        File file = null;

        try {
            // An empty path, an empty URL or a null block stops here with ERROR_PARAM before any
            // field is overwritten.
            if (localFileName == null || localFileName.equals("") || url == null || url.equals("") || block == null) {
                info.errno = YunpanSDKConfig.ERROR_PARAM;
                info.errmsg = TransferStatus.getErrorContentMessage(info.errno);

                return info;
            }

            this._localFileName = localFileName;
            this._url = url;
            this._block = block;

            // 判断文件是否存在
            file = new File(_localFileName);

            // A missing path and a directory both map to ERROR_FILE_NOEXIST.
            if (!file.exists() || file.isDirectory()) {
                info.errno = YunpanSDKConfig.ERROR_FILE_NOEXIST;
                info.errmsg = TransferStatus.getErrorContentMessage(info.errno);

                return info;
            }

            info = this.doAction();
        } catch (Throwable e) {
            SDKLogUtil.writeLog(e);
            e.printStackTrace();
            System.gc();

            info.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
            info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
        }

        return info;
    }

    /**
     * 对文件块的数据进行加密
     * @param raf 要加密的文件的流
     * @param block 要加密的分块
     */
    private byte[] getBlockBytes(RandomAccessFile raf, UploadBlock block) throws Exception {
        // Reads bsize bytes starting at boffset and returns them AES-encrypted; a file that ends
        // before them throws EOFException.
        byte[] buffer = new byte[(int) block.bsize];
        // Because of the int casts, bsize must fit in an int. For example, boffset 4194304 with
        // bsize 4194304 reads the file's second 4 MiB span.
        if (raf != null && block != null) {
            raf.seek(block.boffset);
            raf.readFully(buffer, 0, (int) block.bsize);
            AesYunpanUtil aes = new AesYunpanUtil();
            buffer = aes.doAesEncrypt(buffer);
        }

        return buffer;
    }

    /**
     * 得到文件流
     * @param localFileName 本地文件的位置
     */
    private RandomAccessFile getRandomAccessFile(String localFileName) throws FileNotFoundException {
        // The file is opened read-only; a FileNotFoundException here propagates out of
        // getMultipartEntity.
        return new RandomAccessFile(localFileName, "r");
    }

    /**
     * 请求的地址
     */
    @Override
    protected URI getRequstUri() throws Throwable {
        HttpShotConnector http = new HttpShotConnector();
        return http.getRequestUri(this._url, "MUpload.block");
    }

    /**
     * 此次请求的内容
     */
    @Override
    protected MultipartEntity getMultipartEntity() throws Throwable {
        RandomAccessFile raf = null;
        MultipartEntity mpe = null;
        try {
            // The file is opened for each request and closed in finally, even when reading or
            // encryption throws. An error on close is only printed, so it cannot replace the
            // entity already built.
            raf = this.getRandomAccessFile(this._localFileName);

            mpe = new MultipartEntity();
            // The part name "file" and the file name "file.dat" are fixed; only the encrypted
            // bytes change from block to block.
            mpe.addPart("file", new ByteArrayBody(this.getBlockBytes(raf, this._block), "file.dat"));

        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mpe;
    }

    /**
     * 设置cookie的内容
     */
    @Override
    protected Map<String, String> getRequestCookie() throws Throwable {
        Map<String, String> cookie = new HashMap<String, String>();
        cookie.put("token", YunpanSDKConstants.getParameter_Token());
        cookie.put("bhash", this._block.bhash);

        cookie.put("boffset", String.valueOf(this._block.boffset));
        cookie.put("bsize", String.valueOf(this._block.bsize));
        cookie.put("tid", this._block.tid);
        cookie.put("bidx", String.valueOf(this._block.bidx));
        // This is always "1", in step with getMultipartEntity, which always sends the block
        // encrypted.
        cookie.put("encrypt", "1");

        return cookie;
    }

    @Override
    protected UploadBlockInfo parseContent(ResponseContent rc) throws Throwable {
        // The response bytes are decoded as UTF-8 and handed to the JSON parser.
        String responseStr = new String(rc.responseBytes, "UTF-8");

        ParseJsonUtil parseUtil = new ParseJsonUtil();
        return parseUtil.parseUploadBlockInfo(responseStr);
    }
}
