/*
 * Returns the lowercase hex MD5 of a string's UTF-8 bytes, or an empty string for null.
 */
package com.qihoo.yunpan.sdk.android.util;

import java.nio.charset.StandardCharsets;

//MD5 摘要工具，输出小写十六进制
public class MD5Util
{
	public static String getMD5code(String str)
	{
		if (str == null)
		{
			return "";
		}
		return SHA1Util.digestHex("MD5", str.getBytes(StandardCharsets.UTF_8));
	}
}
