/*
 * Calls the Webapi.active method on a fixed host, with the stored q and t values as cookies. It
 * does this by overriding the URI, cookie and parsing hooks of SdkBaseAction and running its
 * doAction. doWebapiActive wraps that call, so anything thrown comes back as a GeneralInfo
 * carrying ERROR_OTHER_EXCEPTION.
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

/**
 * 调用Webapi.active激活接口（辅助接口调用）
 *
 */
public final class WebapiActive extends SdkBaseAction<GeneralInfo> {

	public WebapiActive() {
		// Passes the result type to the base class.
		super(GeneralInfo.class);
	}

	/**
	 * @return GeneralInfo 看其实体
	 */
	public GeneralInfo doWebapiActive() {
		// Pre-created so that the catch block has an object to fill if doAction throws.
		GeneralInfo generalInfo = new GeneralInfo();
		try {
			generalInfo = super.doAction();
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);

			e.printStackTrace();
			generalInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			generalInfo.errmsg = TransferStatus
					.getErrorContentMessage(generalInfo.errno);
		}
		return generalInfo;
	}

	@Override
	protected URI getRequstUri() throws Throwable {
		HttpShotConnector httpShotConnector = new HttpShotConnector();
		return httpShotConnector.getRequestUri("w.yunpan.360.cn","Webapi.active");
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		// The q and t values are read at call time, so the request carries whatever values are
		// current.
		Map<String, String> mainDatas = new HashMap<String, String>();
		mainDatas.put("q", YunpanSDKConstants.getParameter_Q());
		mainDatas.put("t", YunpanSDKConstants.getParameter_T());
		return mainDatas;
	}

	@Override
	protected GeneralInfo parseContent(ResponseContent responseContent)
			throws Throwable {
		// The response body is decoded as UTF-8 and parsed as a GeneralInfo.
		String Data = new String(responseContent.responseBytes, "UTF-8");
		ParseJsonUtil parseJsonUtil = new ParseJsonUtil();
		return parseJsonUtil.parseGeneralInfo(Data);
	}

}
