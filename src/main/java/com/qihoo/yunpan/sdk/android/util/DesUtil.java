/*
 * Encrypts text into Base64 and decrypts Base64 back into text with DES in ECB mode, using a key
 * held in the class. Both plain text and the key are read as UTF-8 bytes.
 */
package com.qihoo.yunpan.sdk.android.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

//DES 加解密工具，文本进文本出（Base64）
public class DesUtil
{
	private static final String key = "yunpansd";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	public DesUtil()
	{
	}

	public String encryptDES(String text)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e)
		{
			// Any failure, such as null text, bad Base64 or wrong padding, is logged and returns
			// an empty string instead of throwing.
			SDKLogUtil.writeLog(e);
			return "";
		}
	}

	public String decryptDES(String text)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
		} catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			return "";
		}
	}
}
