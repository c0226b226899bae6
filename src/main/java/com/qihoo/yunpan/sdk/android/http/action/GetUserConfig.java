/*
 * Loads the user's cloud-disk configuration without the shared action base class. It first tries
 * User.queryConfig on one host. Unless that attempt yields success or the out-of-service code, it
 * repeats the query with User.getConfig on a second host. Each attempt sends the q and t login
 * values in a GET request, parses a non-empty UTF-8 body, and stores the result in
 * YunpanEnvironment.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanEnvironment;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserConfig;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;

/**
 * <p>
 * 获取360用户网盘相关配置接口.
 * </p>
 * 获取账号相关云盘存储空间信息.
 * 
 */
public final class GetUserConfig {

	/**
	 * 获取用户网盘配置信息
	 * 
	 * @return
	 * @see YunpanUserConfig
	 */
	public YunpanUserConfig getUserConfig() {
		
		YunpanUserConfig config = getConfigByMethod("User.queryConfig","qdns.yunpan.360.cn");
		
		// The first reply is kept when its errno is RESULT_SUCCESS or ERROR_CODE_OUT_SERVICE. A
		// null config, a null errno or any other code falls through to the second host.
		if(config != null && config.errno != null && (config.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) || config.errno.equals(YunpanSDKConfig.ERROR_CODE_OUT_SERVICE))){
			return config;
		}
		config = getConfigByMethod("User.getConfig","login.yunpan.360.cn");
		return config;
	}

	/**
	 * Returns null when either argument is empty, no URI is built, or the body is empty. It also
	 * returns null when an Exception or OutOfMemoryError is caught, after logging it.
	 */
	private YunpanUserConfig getConfigByMethod(String method, String url) {
		
		YunpanUserConfig config = null;
		URI uri = null;
		HttpShotConnector http = null;
		HttpGet request = null;
		ResponseContent rc = null;
		String responseStr = "";

		Map<String, String> cookie = null;
		Map<String, String> sendCookies = null;

		try {

			if (method != null && !method.equals("") && url != null && !url.equals("")) {

				http = new HttpShotConnector();

				// 获取链接地址
				uri = http.getRequestUri(url, method);

				if (uri != null) {

					cookie = new HashMap<String, String>();

					sendCookies = new HashMap<String, String>();

					cookie.put("q", YunpanSDKConstants.getParameter_Q());
					cookie.put("t", YunpanSDKConstants.getParameter_T());

					sendCookies = http.setCookieMap(sendCookies, cookie);

					// 创建请求request，设置http header，获取http response
					request = new HttpGet(uri);
					request = (HttpGet) http.setRequestHeaders(request, sendCookies);
					rc = http.getHttpResponse(request);

					// A missing or zero-length body leaves config null instead of parsing an empty
					// string.
					if (rc != null && rc.responseBytes != null && rc.responseBytes.length > 0) {

						// 解析返回结果
						responseStr = new String(rc.responseBytes, HTTP.UTF_8);
						config = new ParseJsonUtil().parseYunpanUserConfig(responseStr);
					}
				}
			}

		} catch (OutOfMemoryError e) {

			SDKLogUtil.writeLog(e);
			e.printStackTrace();
		} catch (Exception e) {

			SDKLogUtil.writeLog(e);
			e.printStackTrace();
		}

		// This runs after every attempt that returns, even when config is null. When the fallback
		// runs, its result replaces the first attempt's result in YunpanEnvironment.
		YunpanEnvironment.setYunpanUserConfig(config);

		return config;
	}
}
