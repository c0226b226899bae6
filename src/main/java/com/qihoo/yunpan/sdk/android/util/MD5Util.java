package com.qihoo.yunpan.sdk.android.util;

import java.security.MessageDigest;

//MD5 摘要工具，输出小写十六进制
public class MD5Util
{
	public static String getMD5code(String str)
	{
		if (str == null)
		{
			return "";
		}
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			return "";
		}
	}
}
