/*
 * Fetches a captcha image with a plain signed GET instead of going through SdkBaseAction. getUri
 * builds the query from method, from, version, height and width, and signs it with SECRET_KEY.
 * getCaptcha sends the request, decodes a 200 reply into a Bitmap and copies the sc response
 * header. Each outcome is reported on the returned CaptchaInfo: success, out of memory while
 * decoding, an HTTP error mapped from the status, network failure or another exception.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.model.CaptchaInfo;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取验证码
 */
public final class UserIntfGetCaptcha {

    /**
     * Height and width are sent in the query as given, defaulting to 30 and 50, with no range
     * check.
     */
    private int height = 30;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    private int width = 50;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public CaptchaInfo getCaptcha() {
        CaptchaInfo info = new CaptchaInfo();

        URI uri = null;
        HttpShotConnector http = null;
        HttpGet request = null;
        ResponseContent rc = null;

        try {
            uri = this.getUri();
            // getUri returns null when the URI cannot be built; that is reported as
            // ERROR_OTHER_EXCEPTION and no network call is made.
            if (uri != null) {
                request = new HttpGet(uri);
                http = new HttpShotConnector();

                rc = http.getHttpResponse(request);
            } else {
                info.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
                info.errmsg = TransferStatus.getErrorContentMessage(info.errno);

                return info;
            }

            if (rc != null) {
                // Success needs both a non-empty body and status 200, so an empty body with status
                // 200 also goes to the HTTP error mapping.
                if (rc.responseBytes != null && rc.responseBytes.length > 0 && rc.httpStatus == 200) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The image is decoded at full size (inSampleSize 1) in ARGB_8888, four
                        // bytes per pixel, so a 50 by 30 image takes 6000 bytes.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inSampleSize = 1;

                        info.captcha = BitmapFactory.decodeByteArray(rc.responseBytes, 0, rc.responseBytes.length, options);
                        if (rc.responseHeaders != null) {
                            // The lower-case key is tried first, then the upper-case one; if
                            // neither is present, sc stays unset.
                            if (rc.responseHeaders.containsKey("sc")) {
                                info.sc = rc.responseHeaders.get("sc");
                            } else if (rc.responseHeaders.containsKey("SC")) {
                                info.sc = rc.responseHeaders.get("SC");
                            }
                        }

                        info.errno = YunpanSDKConfig.RESULT_SUCCESS;
                    } catch (OutOfMemoryError e) {
                        SDKLogUtil.writeLog(e);
                        e.printStackTrace();
                        info.errno = YunpanSDKConfig.ERROR_IMAGE_OUTMEORY;
                        info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
                    } catch (Exception e) {
                        SDKLogUtil.writeLog(e);
                        e.printStackTrace();
                        info.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
                        info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
                    }
                } else {
                    info.errno = ErrorContentHash.getHttpErrorCode(rc.httpStatus);
                    info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
                }
            } else {
                // A null response means no reply was obtained and is reported as a network
                // failure.
                info.errno = YunpanSDKConfig.ERROR_NET_FAIL;
                info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
            }
        } catch (Throwable e) {
            SDKLogUtil.writeLog(e);
            e.printStackTrace();
            info.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
            info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
        }

        return info;
    }

    private URI getUri() {
        URI uri = null;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", "UserIntf.getCaptcha"));
        params.add(new BasicNameValuePair("from", YunpanSDKConstants.FROM));
        params.add(new BasicNameValuePair("v", YunpanSDKConstants.getAppVersionName()));
        params.add(new BasicNameValuePair("height", String.valueOf(this.height)));
        params.add(new BasicNameValuePair("width", String.valueOf(this.width)));

        // The signature covers the five parameters above and is appended last, so a new parameter
        // must be added before this line to be signed.
        params.add(new BasicNameValuePair("sig", HttpShotConnector.getSign(params, YunpanSDKConstants.SECRET_KEY)));

        try {
            // The query is URL-encoded as UTF-8, and port -1 keeps the scheme's default port.
            uri = URIUtils.createURI("https", "login.360.cn", -1, "/intf.php", URLEncodedUtils.format(params, "UTF-8"), null);
        } catch (Exception e) {
            SDKLogUtil.writeLog(e);
            e.printStackTrace();
        }

        return uri;
    }
}
