/*
 * Calls the User.login API method using the q and t values currently held in YunpanSDKConstants.
 * userLogin builds the request URI, attaches those values as cookies, sends the request through
 * HttpShotConnector and parses the JSON reply into a UserLoginInfo. A non-success errno is passed
 * to CheckYunpanCode.checkErrorCode. Errors are returned in errno and errmsg rather than thrown,
 * and the final result is stored with YunpanEnvironment.setUserLogin.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.CheckYunpanCode;
import com.qihoo.yunpan.sdk.android.config.YunpanEnvironment;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

/**
 * 登录服务器（辅助接口的调用）
 *
 */
public final class UserLogin {

	/**
	 * @return UserLoginInfo 用户信息
	 */
	public UserLoginInfo userLogin() {
		// Pre-created so that every failure branch has an object to fill.
		UserLoginInfo userLoginInfo = new UserLoginInfo();
		URI uri = null;
		HttpShotConnector httpShotConnector = null;
		HttpGet request = null;
		ResponseContent responseContent = null;
		String JsonData = "";
		Map<String, String> mainDatas = null;
		Map<String, String> params = null;
		try {
			httpShotConnector = new HttpShotConnector();
			// getConfig_Api(false) supplies the host. A null URI skips the request and yields
			// ERROR_OTHER_EXCEPTION.
			uri = httpShotConnector.getRequestUri(YunpanSDKConstants
					.getConfig_Api(false), "User.login");

			if (uri != null) {
				mainDatas = new HashMap<String, String>();
				params = new HashMap<String, String>();
				mainDatas.put("q", YunpanSDKConstants.getParameter_Q());
				mainDatas.put("t", YunpanSDKConstants.getParameter_T());
				// setCookieMap turns q and t into header params, and setRequestHeaders applies
				// them to the request. The cast relies on that method returning an HttpGet.
				params = httpShotConnector.setCookieMap(params, mainDatas);
				request = new HttpGet(uri);
				request = (HttpGet) httpShotConnector.setRequestHeaders(request,
						params);
				responseContent = httpShotConnector.getHttpResponse(request);
				if (responseContent != null) {
					if (responseContent.responseBytes != null
							&& responseContent.responseBytes.length > 0
							&& responseContent.httpStatus == 200) {
						try {
							JsonData = new String(
									responseContent.responseBytes, "UTF-8");
							ParseJsonUtil parseJsonUtil = new ParseJsonUtil();
							userLoginInfo = parseJsonUtil
									.parseUserLoginInfo(JsonData);
							// Only a non-success errno triggers checkErrorCode; a success or a
							// missing errno passes through unchanged.
							if (userLoginInfo != null
									&& userLoginInfo.errno != null
									&& !userLoginInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)) {
								new CheckYunpanCode().checkErrorCode(
										userLoginInfo.errno);
							}
						} catch (Exception e) {
							SDKLogUtil.writeLog(e);

							e.printStackTrace();
							userLoginInfo = new UserLoginInfo();
							userLoginInfo.errno = YunpanSDKConfig.ERROR_PARSE_FAIL;
							userLoginInfo.errmsg = TransferStatus
									.getErrorContentMessage(userLoginInfo.errno);
						}
					} else if (responseContent.errno != null
							&& !responseContent.errno.equals("")) {
						// For a non-200 or empty reply, an errno carried on the ResponseContent
						// takes precedence over the code derived from the HTTP status.
						userLoginInfo.errno = responseContent.errno;
						userLoginInfo.errmsg = responseContent.errmsg;
					} else {
						userLoginInfo.errno = ErrorContentHash
								.getHttpErrorCode(responseContent.httpStatus);
						userLoginInfo.errmsg = TransferStatus
								.getErrorContentMessage(userLoginInfo.errno);
					}
				} else {
					userLoginInfo.errno = YunpanSDKConfig.ERROR_NET_FAIL;
					userLoginInfo.errmsg = TransferStatus
							.getErrorContentMessage(userLoginInfo.errno);
				}
			} else {
				userLoginInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
				userLoginInfo.errmsg = TransferStatus
						.getErrorContentMessage(userLoginInfo.errno);
			}

		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);

			e.printStackTrace();
			// Anything else thrown, Errors included, becomes ERROR_OTHER_EXCEPTION.
			userLoginInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			userLoginInfo.errmsg = TransferStatus
					.getErrorContentMessage(userLoginInfo.errno);
		}
		// This runs on every path, so the environment also receives failed results.
		YunpanEnvironment.setUserLogin(userLoginInfo);
		return userLoginInfo;
	}

}
