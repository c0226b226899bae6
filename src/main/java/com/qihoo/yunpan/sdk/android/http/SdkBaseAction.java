/*
 * Runs one API call for a reply type T. A subclass supplies the URI, optional cookies, an optional
 * multipart body and a parser. doAction sends the request through HttpShotConnector and returns a
 * T for every outcome unless something throws. Error replies are created reflectively from the
 * class passed to the constructor, so T needs an accessible no-argument constructor.
 */
package com.qihoo.yunpan.sdk.android.http;

import com.qihoo.yunpan.sdk.android.config.CheckYunpanCode;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 接口请求的基类：组合请求、执行、解析返回内容.
 * getMultipartEntity 返回非空时以 POST 发送，否则为 GET。
 */
public abstract class SdkBaseAction<T extends GeneralInfo> {

	private Class<T> clazz = null;

	protected SdkBaseAction(Class<T> clazz) {
		this.clazz = clazz;
	}

	protected abstract URI getRequstUri() throws Throwable;

	protected Map<String, String> getRequestCookie() throws Throwable {
		return null;
	}

	protected MultipartEntity getMultipartEntity() throws Throwable {
		return null;
	}

	protected abstract T parseContent(ResponseContent rc) throws Throwable;

	/**
	 * 执行请求；请求与解析中的异常交给调用者
	 */
	protected T doAction() throws Throwable {
		T result = null;
		HttpRequestBase request = null;
		HttpShotConnector http = new HttpShotConnector();

		URI uri = getRequstUri();
		// A null URI returns an other-exception error before any network work.
		if (uri == null) {
			return newError(YunpanSDKConfig.ERROR_OTHER_EXCEPTION);
		}

		MultipartEntity entity = getMultipartEntity();
		if (entity != null) {
			HttpPost post = new HttpPost(uri);
			post.setEntity(entity);
			request = post;
		} else {
			request = new HttpGet(uri);
		}

		// Headers are rebuilt on each call; with no cookies the map stays empty and no headers are
		// set.
		Map<String, String> headers = http.setCookieMap(new HashMap<String, String>(), getRequestCookie());
		request = http.setRequestHeaders(request, headers);
		ResponseContent rc = http.getHttpResponse(request);

		// Checks run in this order: a null reply means network failure. Next, status 200 with a
		// non-empty body is parsed even if an errno header also came. Otherwise an errno header is
		// used. Failing all these, the status is mapped, as for a 404 with no body and no errno.
		if (rc == null) {
			result = newError(YunpanSDKConfig.ERROR_NET_FAIL);
		} else if (rc.responseBytes != null && rc.responseBytes.length > 0 && rc.httpStatus == 200) {
			result = parseContent(rc);
			if (result != null && result.errno != null && !result.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)) {
				new CheckYunpanCode().checkErrorCode(result.errno);
			}
		} else if (rc.errno != null && !rc.errno.equals("")) {
			result = clazz.newInstance();
			result.errno = rc.errno;
			result.errmsg = rc.errmsg;
		} else {
			result = newError(ErrorContentHash.getHttpErrorCode(rc.httpStatus));
		}
		return result;
	}

	private T newError(String errno) throws Throwable {
		T result = clazz.newInstance();
		result.errno = errno;
		result.errmsg = TransferStatus.getErrorContentMessage(errno);
		return result;
	}
}
