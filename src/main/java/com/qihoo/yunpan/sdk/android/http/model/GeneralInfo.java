/*
 * Base of the reply types, with errno and errmsg; SdkBaseAction fills these reflectively when a
 * call fails.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

//接口返回的通用信息(错误码和错误信息)
public class GeneralInfo implements Serializable
{
	private static final long serialVersionUID = -821763780228348770L;
	
	public String errno = null; //错误码，"0"为成功
	public String errmsg = null; //错误信息
}
