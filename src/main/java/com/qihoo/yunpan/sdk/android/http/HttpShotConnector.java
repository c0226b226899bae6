/*
 * Turns a host and parameters into a request URI, signs parameter lists, folds cookies into one
 * header, and sends an Apache HttpRequestBase over java.net.HttpURLConnection by copying its
 * method, headers and any entity. A caller builds the URI, adds headers with setCookieMap and
 * setRequestHeaders, then calls getHttpResponse. That call gathers the status, headers, cookies,
 * any errno header and the body into a ResponseContent. Nothing is kept between calls.
 */
package com.qihoo.yunpan.sdk.android.http;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.MD5Util;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * http请求连接器：组合请求地址、设置Cookie、执行请求.
 * 请求走 java.net.HttpURLConnection，因此遵循系统的代理设置（http.proxyHost 等）和信任库。
 */
public final class HttpShotConnector {

	/**
	 * 请求参数列表，已含 method
	 */
	public static List<NameValuePair> getParamsList(String method) {
		// The method pair always comes first, so it leads both the query string and the signed
		// text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(YunpanSDKConfig.PARAM_METHOD, method));
		return params;
	}

	/**
	 * 参数签名：按顺序拼接 name=value 与密钥后取MD5
	 */
	public static String getSign(List<NameValuePair> params, String secretKey) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Pairs are joined in list order with no separator, and the key is added last:
			// [(a,1),(b,2)] with key k hashes a=1b=2k, and a null list hashes the key alone.
			for (NameValuePair pair : params) {
				sb.append(pair.getName()).append("=").append(pair.getValue());
			}
		}
		sb.append(secretKey);
		return MD5Util.getMD5code(sb.toString());
	}

	public URI getRequestUri(String host, String method) throws Exception {
		return getRequestUri(host, getParamsList(method));
	}

	/**
	 * host 为主机名（可带端口），也接受带 http:// 的地址；为空时返回 null
	 */
	public URI getRequestUri(String host, List<NameValuePair> params) throws Exception {
		// A null or empty host gives null rather than an exception, so callers must check the
		// result.
		if (host == null || host.equals("")) {
			return null;
		}
		String scheme = YunpanSDKConfig.PROTOCOL;
		int index = host.indexOf("://");
		if (index > 0) {
			scheme = host.substring(0, index);
			host = host.substring(index + 3);
		}
		if (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		String query = params == null ? null : URLEncodedUtils.format(params, YunpanSDKConfig.ENCODING);
		return URIUtils.createURI(scheme, host, -1, YunpanSDKConfig.CONTENT, query, null);
	}

	/**
	 * 把Cookie参数合成一个 Cookie header
	 */
	public Map<String, String> setCookieMap(Map<String, String> headers, Map<String, String> cookies) throws Exception {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		// Values are URL-encoded, a null value becomes empty, and pairs are joined with '; ', so
		// {a=x y} gives a=x+y. An empty or null map adds no Cookie header.
		if (cookies != null && !cookies.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> cookie : cookies.entrySet()) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				String value = cookie.getValue() == null ? "" : cookie.getValue();
				sb.append(cookie.getKey()).append("=").append(URLEncoder.encode(value, YunpanSDKConfig.ENCODING));
			}
			headers.put("Cookie", sb.toString());
		}
		return headers;
	}

	public HttpRequestBase setRequestHeaders(HttpRequestBase request, Map<String, String> headers) throws Exception {
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				request.setHeader(header.getKey(), header.getValue());
			}
		}
		return request;
	}

	/**
	 * 执行请求；网络失败时返回 null
	 */
	public ResponseContent getHttpResponse(HttpRequestBase request) throws Exception {
		ResponseContent rc = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) request.getURI().toURL().openConnection();
			conn.setRequestMethod(request.getMethod());
			// The connection waits 15 s to connect and 10 s per read; a timeout throws and ends in
			// the null return.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(10000);
			conn.setUseCaches(false);
			for (Header header : request.getAllHeaders()) {
				conn.setRequestProperty(header.getName(), header.getValue());
			}
			HttpEntity entity = null;
			if (request instanceof HttpEntityEnclosingRequestBase) {
				entity = ((HttpEntityEnclosingRequestBase) request).getEntity();
			}
			// Only entity-enclosing requests that have an entity send a body, and it is written
			// before the status is read.
			if (entity != null) {
				conn.setDoOutput(true);
				if (entity.getContentType() != null) {
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				OutputStream os = conn.getOutputStream();
				entity.writeTo(os);
				os.close();
			}

			rc = new ResponseContent();
			rc.httpStatus = conn.getResponseCode();
			// header names are case-insensitive
			rc.responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			rc.responseCookie = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
				// The status line comes back under a null key and is skipped. For repeated
				// headers, only the first value goes into responseHeaders.
				if (field.getKey() == null || field.getValue().isEmpty()) {
					continue;
				}
				rc.responseHeaders.put(field.getKey(), field.getValue().get(0));
				if (field.getKey().equalsIgnoreCase("Set-Cookie")) {
					for (String setCookie : field.getValue()) {
						// Only the name=value part before the first ';' is kept, so 'sid=ab;
						// Path=/' stores sid as ab. Parts with no name before '=' are dropped.
						String pair = setCookie.split(";", 2)[0];
						int eq = pair.indexOf('=');
						if (eq > 0) {
							rc.responseCookie.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
						}
					}
				}
			}
			String errno = conn.getHeaderField(YunpanSDKConfig.PARAM_ERRNO);
			if (errno != null && !errno.equals("")) {
				rc.errno = errno;
				rc.errmsg = TransferStatus.getErrorContentMessage(errno);
			}

			// At status 400 or above the error stream is read instead; if that stream is null, the
			// body is an empty array.
			InputStream is = rc.httpStatus >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (is != null) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				is.close();
			}
			rc.responseBytes = bos.toByteArray();
		} catch (Exception e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			rc = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return rc;
	}
}
