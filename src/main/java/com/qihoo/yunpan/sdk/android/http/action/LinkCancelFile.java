/*
 * Cancels a file share link, identified by its short-url key, through Link.cancelShareLink. The
 * request uses the getConfig_Wapi base address rather than getConfig_Api. cancelFileLink validates
 * and stores the key, then runs the inherited doAction. The token and key go into the parameter
 * map, and the UTF-8 JSON reply is parsed into a GeneralInfo.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.protocol.HTTP;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * <p>
 * <b>取消分享文件</b>
 * </p>
 * 取消指定的分享文件
 * 
 */
public final class LinkCancelFile extends SdkBaseAction<GeneralInfo> {

	public LinkCancelFile() {
		super(GeneralInfo.class);
	}

	private String _shorturl = "";

	/**
	 * <p>
	 * <b>Role:</b> 取消文件的分享
	 * </p>
	 * 
	 * @param shorturl 文件分享链接的短链接标识
	 * @return
	 * @see GeneralInfo
	 */
	public GeneralInfo cancelFileLink(String shorturl) {

		GeneralInfo simpleInfo = new GeneralInfo();

		try {

			// A null or empty key returns ERROR_PARAM with no request.
			if (shorturl == null || shorturl.equals("")) {
				simpleInfo.errno = YunpanSDKConfig.ERROR_PARAM;
				simpleInfo.errmsg = TransferStatus.getErrorContentMessage(simpleInfo.errno);
				return simpleInfo;
			}

			// The key must be stored before doAction, because getRequestCookie reads _shorturl.
			this._shorturl = shorturl;

			simpleInfo = super.doAction();

		} catch (Throwable e) {

			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			simpleInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			simpleInfo.errmsg = TransferStatus.getErrorContentMessage(simpleInfo.errno);
		}

		return simpleInfo;
	}

	@Override
	protected URI getRequstUri() throws Throwable {

		return new HttpShotConnector().getRequestUri(YunpanSDKConstants.getConfig_Wapi(false), "Link.cancelShareLink");
	}

	@Override
	protected MultipartEntity getMultipartEntity() throws Throwable {

		// The multipart body is empty; all request data travels in the parameter map.
		return new MultipartEntity();
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {

		Map<String, String> cookie = new HashMap<String, String>();

		cookie.put("token", YunpanSDKConstants.getParameter_Token());

		cookie.put("shorturl", _shorturl);

		return cookie;
	}

	@Override
	protected GeneralInfo parseContent(ResponseContent rc) throws Throwable {

		String responseStr = new String(rc.responseBytes, HTTP.UTF_8);

		return new ParseJsonUtil().parseGeneralInfo(responseStr);
	}
}
