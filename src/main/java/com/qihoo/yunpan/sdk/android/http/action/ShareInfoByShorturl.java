/*
 * Looks up share details for a short URL through Link.getShareInfoByShorturl on the Wapi host.
 * getLinkShareInfoByShorturl rejects a null or empty argument, stores it in _shorturl and calls
 * doAction. The cookie hook sends that value with the token, and parseContent turns the UTF-8
 * reply into a LinkShareInfo. _shorturl is the only state linking the entry method to the hooks.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.LinkShareInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * ShareInfoByShorturl:获取分享信息
 * <br>[参数说明]<br>
 * shorturl:短链接
 * */
public final class ShareInfoByShorturl extends SdkBaseAction<LinkShareInfo>{

	public ShareInfoByShorturl() {
		super(LinkShareInfo.class);
	}

	/**
	 * Short URL from the latest call, read only by getRequestCookie; it stays empty until a valid
	 * call sets it.
	 */
	private String _shorturl = "";

	/** 获取分享信息
	 * @param shorturl 分享短链接
	 * @return LinkShareInfo
	 * */
	public LinkShareInfo getLinkShareInfoByShorturl(String shorturl) {
		LinkShareInfo info = new LinkShareInfo();
		try {
			// Empty or null input returns ERROR_PARAM without contacting the server.
			if(shorturl==null||shorturl.equals("")){
				info.errno=YunpanSDKConfig.ERROR_PARAM;
				info.errmsg=TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}
			_shorturl=shorturl;
			info = super.doAction();
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			// Any throw during doAction is logged, and the object made on entry is returned
			// carrying ERROR_OTHER_EXCEPTION.
			info.errno=YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			info.errmsg=TransferStatus.getErrorContentMessage(info.errno);
		}
		return info;
	}

	@Override
	protected URI getRequstUri() throws Throwable {
		return new HttpShotConnector().getRequestUri(YunpanSDKConstants.getConfig_Wapi(false), "Link.getShareInfoByShorturl");
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		Map<String, String> cookies =new HashMap<String, String>();
		cookies.put("token",YunpanSDKConstants.getParameter_Token());
		cookies.put("shorturl",_shorturl);
		return cookies;
	}

	@Override
	protected LinkShareInfo parseContent(ResponseContent rc) throws Throwable {
		// The reply bytes are decoded as UTF-8 before they are handed to the JSON parser.
		String temp=new String(rc.responseBytes,"UTF-8");
		return new ParseJsonUtil().parseLinkShareInfo(temp);
	}

}
