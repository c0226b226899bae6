/*
 * Hashes bytes with a named MessageDigest algorithm and formats the digest as lowercase hex;
 * SHA1EncodeHex and MD5Util both go through digestHex.
 */
package com.qihoo.yunpan.sdk.android.util;

import java.security.MessageDigest;

//SHA-1 摘要工具，输出小写十六进制
public class SHA1Util
{
	public static String SHA1EncodeHex(byte[] data)
	{
		return digestHex("SHA-1", data);
	}

	/**
	 * 摘要的小写十六进制，失败时为 ""
	 */
	static String digestHex(String algorithm, byte[] data)
	{
		if (data == null)
		{
			return "";
		}
		try
		{
			byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
			{
				// b & 0xff turns a signed byte into 0..255 so %02x gives two digits; for example,
				// byte -1 becomes ff.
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
