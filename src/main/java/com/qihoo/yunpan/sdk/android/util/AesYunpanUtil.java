/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key and IV
 * that are constants of the class.
 */
package com.qihoo.yunpan.sdk.android.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

//AES 加解密工具，用于分块数据传输
public class AesYunpanUtil
{
	private static final byte[] KEY = "yunpansdkaeskey1".getBytes();
	private static final byte[] IV = "yunpansdkaesiv01".getBytes();
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public AesYunpanUtil()
	{
	}

	public byte[] doAesEncrypt(byte[] data) throws Exception
	{
		return getCipher(Cipher.ENCRYPT_MODE).doFinal(data);
	}

	public byte[] doAesDecrypt(byte[] data) throws Exception
	{
		return getCipher(Cipher.DECRYPT_MODE).doFinal(data);
	}

	/**
	 * A new Cipher is made on every call, so no cipher state carries over between calls. Input
	 * with bad padding makes doFinal throw to the caller.
	 */
	private Cipher getCipher(int mode) throws Exception
	{
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}
}
