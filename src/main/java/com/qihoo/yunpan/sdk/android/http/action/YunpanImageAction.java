/*
 * Downloads an image with an HTTP GET, sending the stored token as a cookie. It decodes the image
 * into a Bitmap held in a BitmapInfo, along with a preview flag taken from the Preview response
 * header. Errors are reported through errno and errmsg, and an errno response header overrides the
 * locally set result.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import android.graphics.BitmapFactory;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.model.BitmapInfo;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 获取360网盘相关图片（文档图片等）
 *
 */
public final class YunpanImageAction {
 
	/**
	 * 获取360网盘相关图片
	 * @param Url
	 * @return BitmapInfo
	 */
	public BitmapInfo getYunpanImage(final String Url) {
		BitmapInfo bitmapInfo = new BitmapInfo();
		URL url = null;
		HttpURLConnection httpConn = null;
		InputStream is = null;
		// A null or empty URL returns an empty BitmapInfo, with no request sent and no errno set.
		if(Url!=null&&!Url.equals("")){
			try {
				url = new URL(Url);
				httpConn = (HttpURLConnection) url.openConnection();
				httpConn.setRequestMethod("GET");
				httpConn.setDoInput(true);
				// 以token作为Cookie
				httpConn.setRequestProperty("Cookie", "token="
						+ URLEncoder.encode(
								YunpanSDKConstants.getParameter_Token(), "UTF-8"));
				// Allows 15 s to connect and 10 s between reads; a timeout lands in the
				// SocketTimeoutException branch.
				httpConn.setConnectTimeout(15000);
				httpConn.setReadTimeout(10000);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setDefaultUseCaches(true);
				httpConn.connect();
				try{
					if (httpConn.getHeaderField("Preview") != null) {
						String preview = httpConn.getHeaderField("Preview");
						if (preview != null && !preview.equals("")) {
							// Boolean.valueOf gives true only for "true" in any letter case; any
							// other header value gives false.
							bitmapInfo.preview = Boolean.valueOf(preview);
						}
					}
				}catch(Exception e){
					SDKLogUtil.writeLog(e);

					e.printStackTrace();
					bitmapInfo.preview =false;
				}
				is = httpConn.getInputStream();
				if (is != null) {
					bitmapInfo.bt = BitmapFactory.decodeStream(is);
				} else {
					bitmapInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
					bitmapInfo.errmsg = TransferStatus
							.getErrorContentMessage(bitmapInfo.errno);
				}
				// A non-empty errno header replaces any local errno, including the
				// ERROR_OTHER_EXCEPTION set just above.
				if (httpConn.getHeaderField("errno") != null) {
					String errno = httpConn.getHeaderField("errno");
					if (errno != null && !errno.equals("")) {
						bitmapInfo.errno = errno;
					}
				}
				// RESULT_SUCCESS is set only when a bitmap was decoded and the header supplied no
				// errno, so a server-sent errno is kept even when an image arrived.
				if (bitmapInfo.bt != null
						&& (bitmapInfo.errno == null || bitmapInfo.errno.equals(""))) {
					bitmapInfo.errno = YunpanSDKConfig.RESULT_SUCCESS;
				}
			} catch (OutOfMemoryError e) {//捕获内存不足错误
				// Running out of memory drops the bitmap but leaves errno and errmsg as they were,
				// possibly still unset.
				System.gc();
				
				SDKLogUtil.writeLog(e);
				
				e.printStackTrace();
				bitmapInfo.bt =null;
			} catch (SocketTimeoutException e) {
				SDKLogUtil.writeLog(e);

				e.printStackTrace();
				bitmapInfo.preview =false;
				bitmapInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
				bitmapInfo.errmsg = TransferStatus.getErrorContentMessage(bitmapInfo.errno);
			} catch (Exception e) {
				SDKLogUtil.writeLog(e);

				e.printStackTrace();
				bitmapInfo.preview =false;
				bitmapInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
				bitmapInfo.errmsg = TransferStatus.getErrorContentMessage(bitmapInfo.errno);
			} finally {
				// Closes the stream and disconnects on every path, ignoring errors from either
				// step.
				try {
					if (is != null) {
						is.close();
					}
					if (httpConn != null) {
						httpConn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmapInfo;
	}
}
