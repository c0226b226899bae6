/*
 * Registers an account by e-mail. A caller may first store a captcha answer and its id with
 * setCaptcha and setSc. doUserIntfRegister then validates the input, has getUri build a signed
 * HTTPS GET query, sends it through HttpShotConnector, and parses the JSON reply into a
 * UserCenterInfo, copying the Q and T cookies on success. Failures come back in errno and errmsg
 * rather than being thrown, and the outcome is stored with YunpanEnvironment.setUserCenterInfo.
 * Because captcha and sc are instance fields, they stay set for later calls on the same object
 * until they are changed.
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
import com.qihoo.yunpan.sdk.android.util.MD5Util;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 云盘注册
 *
 */
public final class UserIntfRegister {

	/**
	 * Captcha answer, sent as uc. It is empty by default, which keeps the uc/sc pair out of the
	 * request.
	 */
	private String captcha="";//用于传递验证码
	
	/**
	 * Id that goes with the captcha, sent as sc. It must be non-empty together with captcha, or
	 * neither value is sent.
	 */
	private String sc="";//用于传递验证码唯一标示
	
	
	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getSc() {
		return sc;
	}

	public void setSc(String sc) {
		this.sc = sc;
	}

	/**
	 * @param userName 帐号
	 * @param passWord 密码
	 * @return UserCenterInfo 用户信息
	 */
	public UserCenterInfo doUserIntfRegister(final String userName,
			final String passWord) {
		UserCenterInfo userCenterInfo = new UserCenterInfo();
		URI uri = null;
		HttpShotConnector httpShotConnector = null;
		HttpGet request = null;
		ResponseContent responseContent = null;
		String JsonData = "";
		try {
			// Null or empty input, and any password holding a character outside ASCII (as judged
			// by isCN), are rejected before any network call.
			if (userName != null && !userName.equals("") && null != passWord
					&& !passWord.equals("") && !isCN(passWord)) {
				uri = getUri(userName, passWord);
				if (uri != null) {
					request = new HttpGet(uri);
					httpShotConnector = new HttpShotConnector();
					responseContent = httpShotConnector
							.getHttpResponse(request);
					if (responseContent != null) {
						if (responseContent.responseBytes != null
								&& responseContent.responseBytes.length > 0
								&& responseContent.httpStatus == 200) {
							try {
								JsonData = new String(
										responseContent.responseBytes, "UTF-8");
								ParseJsonUtil parseJsonUtil = new ParseJsonUtil();
								userCenterInfo = parseJsonUtil
										.parseUserCenterInfo(JsonData);
								// Same cookie rule as in login: cookies are read only on
								// RESULT_SUCCESS, and the upper-case name is preferred over the
								// lower-case one.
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
								// A decoding or parsing failure drops any partial result and
								// reports ERROR_PARSE_FAIL.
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
				// Bad input gets a literal "-1" code and a fixed message, not a YunpanSDKConfig
				// constant with a TransferStatus lookup, so callers checking errno must expect
				// this value as well.
				userCenterInfo = new UserCenterInfo();
				userCenterInfo.errno = "-1";
				userCenterInfo.errmsg = "帐号、密码为空，或密码含有非法字符";
			}
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);

			e.printStackTrace();
			// Anything thrown elsewhere, Errors included, becomes ERROR_OTHER_EXCEPTION.
			userCenterInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			userCenterInfo.errmsg = TransferStatus
					.getErrorContentMessage(userCenterInfo.errno);
		}
		// This runs on every path, so a failed registration is also passed to the environment.
		YunpanEnvironment.setUserCenterInfo(userCenterInfo);
		return userCenterInfo;
	}

	/**
	 * 组合uri，并返回
	 * @param userName
	 * @param password
	 * @return URI
	 */
	private URI getUri(final String userName, final String password) {
		URI uri = null;
		List<NameValuePair> valuePairs = null;

		if (null == userName || userName.equals("") || null == password
				|| password.equals("")) {
			return uri;
		}
		valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("method",
				"UserIntf.registerByEmail"));
		//增加验证码和它的唯一标示
		if(captcha!=null&&!captcha.equals("")&&sc!=null&&!sc.equals("")){
			valuePairs.add(new BasicNameValuePair("uc", captcha));
			valuePairs.add(new BasicNameValuePair("sc", sc));
		}
		// Unlike login, the e-mail and the MD5Util digest of the password are sent as plain query
		// values, with no DES step.
		valuePairs.add(new BasicNameValuePair("loginemail", userName));
		valuePairs.add(new BasicNameValuePair("password", MD5Util
				.getMD5code(password)));
		valuePairs
				.add(new BasicNameValuePair("from", YunpanSDKConstants.FROM));
		valuePairs.add(new BasicNameValuePair("fields", "qid"));
		valuePairs.add(new BasicNameValuePair("v", YunpanSDKConstants
				.getAppVersionName()));
		valuePairs.add(new BasicNameValuePair("format", "json"));
		// The signature covers all pairs added so far, so it must stay the last pair added.
		valuePairs.add(new BasicNameValuePair("sig", HttpShotConnector.getSign(
				valuePairs, YunpanSDKConstants.SECRET_KEY)));

		try {
			// On failure the error is logged and null is returned, which doUserIntfRegister
			// reports as ERROR_OTHER_EXCEPTION.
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

	/** 
	 * 判断字符串是否含有非ASCII字符（如中文）
	 * @param str
	 * @return boolean
	 */
	private boolean isCN(String str) {   
		int strLen;
		try {
			// Every non-ASCII character takes at least two UTF-8 bytes, so the byte count then
			// exceeds the char count. "ab中" has length 3 but 5 bytes, giving true; "abc" has 3 and
			// 3, giving false.
			strLen = str.getBytes("UTF-8").length;
			if(strLen!=str.length()){
				return true;
			}else{
				return false;
			}   
		} catch (UnsupportedEncodingException e) {
			SDKLogUtil.writeLog(e);

			e.printStackTrace();
		}
		// Reached only if UTF-8 is unsupported, in which case the string is treated as ASCII-only.
		return false;
	} 
}
