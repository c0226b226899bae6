/*
 * Signs a user in with an account name and password. getUri builds a signed HTTPS GET query in
 * which the credentials are DES-encrypted. login sends that query through HttpShotConnector,
 * parses the JSON body into a UserCenterInfo and, on success, copies the Q and T cookies into it.
 * Every failure fills errno and errmsg instead of throwing. Whatever result is reached goes to
 * YunpanEnvironment.setUserCenterInfo before being returned, so callers can read it from either
 * place.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanEnvironment;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.DesUtil;
import com.qihoo.yunpan.sdk.android.util.MD5Util;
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
 * 云盘登录
 *
 */
public final class UserIntfLogin {

	/**
	 * 主要功能：1、MD5加密密码，并DES加密用户名与密码，<br/> 
	 * 	     2、实现360通行证登录获取<br/>
	 *         3、分别获取重新请求登录的Q和T
	 *         
	 * @param userName 帐号
	 * @param password 密码
	 * @param captcha 验证码
	 * @param Sc
	 * @return UserCenterInfo 看其实体
	 */
	public UserCenterInfo login(final String userName, final String password,
			final String captcha, final String Sc) {
		// Starts as an empty object so that each failure branch only has to fill errno and errmsg;
		// a successful parse replaces it.
		UserCenterInfo userCenterInfo = new UserCenterInfo();
		URI uri = null;
		HttpShotConnector httpShotConnector = null;
		HttpGet request = null;
		ResponseContent responseContent = null;
		String JsonData = "";
		try {
			// Null or empty credentials never reach the network and yield ERROR_PARAM. captcha and
			// Sc may be empty, in which case getUri leaves them out of the query.
			if (userName != null && !userName.equals("") && null != password
					&& !password.equals("")) {
				uri = getUri(userName, password, captcha, Sc);
				// The credentials are already checked here, so a null URI means URI creation
				// threw; that is reported as ERROR_OTHER_EXCEPTION.
				if (uri != null) {
					request = new HttpGet(uri);
					httpShotConnector = new HttpShotConnector();
					responseContent = httpShotConnector
							.getHttpResponse(request);
					if (responseContent != null) {
						// The body is parsed only for HTTP 200 with a non-empty body. Any other
						// status, or a 200 with an empty body, is mapped to an error code by
						// ErrorContentHash.getHttpErrorCode.
						if (responseContent.responseBytes != null
								&& responseContent.responseBytes.length > 0
								&& responseContent.httpStatus == 200) {
							try {
								JsonData = new String(
										responseContent.responseBytes, "UTF-8");
								ParseJsonUtil parseJsonUtil = new ParseJsonUtil();
								userCenterInfo = parseJsonUtil
										.parseUserCenterInfo(JsonData);
								// Cookies are read only when the server reports RESULT_SUCCESS.
								// The upper-case name wins if both cases are present, and a
								// missing cookie leaves Q or T as the parser set them.
								if (userCenterInfo != null
										&& userCenterInfo.errno != null
										&& userCenterInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)
										&& responseContent.responseCookie != null) {
									if (responseContent.responseCookie
											.containsKey("Q")) {
										userCenterInfo.Q = responseContent.responseCookie
												.get("Q");
									} else if (responseContent.responseCookie
											.containsKey("q")) {
										userCenterInfo.Q = responseContent.responseCookie
												.get("q");
									}
									if (responseContent.responseCookie
											.containsKey("T")) {
										userCenterInfo.T = responseContent.responseCookie
												.get("T");
									} else if (responseContent.responseCookie
											.containsKey("t")) {
										userCenterInfo.T = responseContent.responseCookie
												.get("t");
									}

								}
							} catch (Exception e) {
								SDKLogUtil.writeLog(e);

								e.printStackTrace();
								// A decoding or parsing failure discards any partly filled object
								// and reports ERROR_PARSE_FAIL.
								userCenterInfo = new UserCenterInfo();
								userCenterInfo.errno = YunpanSDKConfig.ERROR_PARSE_FAIL;
								userCenterInfo.errmsg = TransferStatus
										.getErrorContentMessage(userCenterInfo.errno);
							}
						} else {
							userCenterInfo.errno = ErrorContentHash
									.getHttpErrorCode(responseContent.httpStatus);
							userCenterInfo.errmsg = TransferStatus
									.getErrorContentMessage(userCenterInfo.errno);
						}
					} else {
						userCenterInfo.errno = YunpanSDKConfig.ERROR_NET_FAIL;
						userCenterInfo.errmsg = TransferStatus
								.getErrorContentMessage(userCenterInfo.errno);
					}
				} else {
					userCenterInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
					userCenterInfo.errmsg = TransferStatus
							.getErrorContentMessage(userCenterInfo.errno);
				}
			} else {
				userCenterInfo.errno = YunpanSDKConfig.ERROR_PARAM;
				userCenterInfo.errmsg = TransferStatus
						.getErrorContentMessage(userCenterInfo.errno);
			}
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);

			e.printStackTrace();
			// Anything else thrown, Errors included, becomes ERROR_OTHER_EXCEPTION, so the method
			// never throws.
			userCenterInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			userCenterInfo.errmsg = TransferStatus
					.getErrorContentMessage(userCenterInfo.errno);
		}
		// This runs on every path, failures included, so the environment also receives an error
		// result.
		YunpanEnvironment.setUserCenterInfo(userCenterInfo);
		return userCenterInfo;
	}

	/**
	 * 组合uri，并返回
	 * @param userName 
	 * @param password
	 * @param captcha 验证码
	 * @param Sc
	 * @return URI
	 */
	private URI getUri(final String userName, final String password,
			final String captcha, final String Sc) {
		URI uri = null;
		List<NameValuePair> valuePairs = null;

		if (null == userName || userName.equals("") || null == password
				|| password.equals("")) {
			return uri;
		}
		valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("method", "UserIntf.login"));
		// uc and sc are sent only as a pair; if either one is null or empty, neither is added.
		if (captcha != null && !captcha.equals("") && Sc != null
				&& !Sc.equals("")) {
			valuePairs.add(new BasicNameValuePair("uc", captcha));
			valuePairs.add(new BasicNameValuePair("sc", Sc));
		}
		valuePairs.add(new BasicNameValuePair("des", "1"));
		valuePairs.add(new BasicNameValuePair("is_keep_alive",
				YunpanSDKConstants.IS_KEEP_ALIVE));
		valuePairs
				.add(new BasicNameValuePair("from", YunpanSDKConstants.FROM));
		valuePairs.add(new BasicNameValuePair("fields", "qid"));
		valuePairs.add(new BasicNameValuePair("v", YunpanSDKConstants
				.getAppVersionName()));
		DesUtil desUtil = new DesUtil();
		// The username and the MD5Util digest of the password travel only inside this one
		// DES-encrypted param value, with des=1 added alongside it.
		String encrypt = desUtil.encryptDES("username=" + userName + "&password="
				+ MD5Util.getMD5code(password));
		valuePairs.add(new BasicNameValuePair("param", encrypt));
		valuePairs.add(new BasicNameValuePair("format", "json"));
		// The signature covers every pair added before this line, format included. sig must stay
		// last, because a pair added after it would be left out of the signature.
		valuePairs.add(new BasicNameValuePair("sig", HttpShotConnector.getSign(
				valuePairs, YunpanSDKConstants.SECRET_KEY)));

		try {
			// Port -1 leaves the port out of the URI, and the query is form-encoded as UTF-8. If
			// creation throws, the error is logged and null is returned, which login reports as
			// ERROR_OTHER_EXCEPTION.
			uri = URIUtils.createURI(
					"https",
					"login.360.cn",
					-1,
					"/intf.php",
					URLEncodedUtils.format(valuePairs, "UTF-8"),
					null);
		} catch (Exception e) {
			SDKLogUtil.writeLog(e);

			e.printStackTrace();
		}
		return uri;
	}

}
