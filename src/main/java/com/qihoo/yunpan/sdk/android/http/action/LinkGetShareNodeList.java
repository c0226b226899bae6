/*
 * Fetches the node ids under one share through the Link.getShareNodelistByQidSid endpoint on the
 * Wapi host. getShareNodeInfo rejects a null or empty sid, stores it in _sid and calls doAction.
 * The overridden hooks build the URI, send the sid together with the token as cookies, and parse
 * the UTF-8 JSON reply into ShareNodeInfo. getMultipartEntity is not overridden here, so every
 * parameter this class adds travels as a cookie.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.ShareNodeInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * LinkGetShareNodeList:获取分享连接下的所有文件nid
 * <br>[参数说明]<br>
 * sid:文件分享id
 * */
public final class LinkGetShareNodeList  extends SdkBaseAction<ShareNodeInfo>{

	public LinkGetShareNodeList() {
		super(ShareNodeInfo.class);
	}

	/**
	 * Share id from the latest call, read only by getRequestCookie; it starts empty and is
	 * overwritten only after the empty check passes.
	 */
	private String _sid = "";

	/** 获取分享连接下的所有文件nid
	 * @param sid 文件分享id
	 * @return ShareNodeInfo
	 * */
	public ShareNodeInfo getShareNodeInfo(String sid) {
		ShareNodeInfo info = new ShareNodeInfo();
		try {
			if(sid==null||sid.equals("")){
				info.errno=YunpanSDKConfig.ERROR_PARAM;
				info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}
			_sid = sid;
			info = super.doAction();
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			// A throw from doAction leaves info as the object made on entry, which then carries
			// ERROR_OTHER_EXCEPTION and its message.
			info.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
		}
		return info;
	}

	@Override
	protected URI getRequstUri() throws Throwable {
		return new HttpShotConnector().getRequestUri(YunpanSDKConstants.getConfig_Wapi(false), "Link.getShareNodelistByQidSid");
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		Map<String, String> cookies =new HashMap<String, String>();
		cookies.put("token",YunpanSDKConstants.getParameter_Token());
		// The share id is sent as a cookie next to the token, not as a form field.
		cookies.put("sid",_sid);
		return cookies;
	}

	@Override
	protected ShareNodeInfo parseContent(ResponseContent rc) throws Throwable {
		String responseStr=new String(rc.responseBytes,"UTF-8");
		return new ParseJsonUtil().parseShareNodeInfo(responseStr);
	}


}
