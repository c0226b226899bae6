/*
 * Holds one HTTP reply as getHttpResponse fills it: status, body bytes, case-insensitive headers,
 * parsed cookies and any errno header with its message.
 */
package com.qihoo.yunpan.sdk.android.http;

import java.util.Map;

//http请求的返回内容
public class ResponseContent
{
	public byte[] responseBytes = null; //返回的数据
	public int httpStatus = 0; //http状态码
	public String errno = null; //header中的错误码
	public String errmsg = null; //错误信息
	public Map<String, String> responseCookie = null; //返回的Cookie
	public Map<String, String> responseHeaders = null; //返回的header
}
