/*
 * Converts Serializable objects to and from Base64 strings or files using Java object streams.
 * Every method logs failures and returns an empty string, null or false instead of throwing.
 */
package com.qihoo.yunpan.sdk.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

//对象序列化工具，支持字符串（Base64）和文件
public class SerializeUtil
{
	public static String ObjectToStr(Object object)
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			// The stream is closed before the buffer is read, so all object data has been flushed
			// into it.
			oos.close();
			return Base64.getEncoder().encodeToString(bos.toByteArray());
		} catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			return "";
		}
	}

	public static Object StrToObject(String str)
	{
		// Null or empty input returns null, the same value a failed read gives.
		if (str == null || str.equals(""))
		{
			return null;
		}
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str))))
		{
			return ois.readObject();
		} catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			return null;
		}
	}

	public static boolean SerializeToFile(Object object, String path)
	{
		try
		{
			File file = new File(path);
			File parent = file.getParentFile();
			// Missing parent folders are created, and an existing file at the path is overwritten.
			if (parent != null && !parent.exists())
			{
				parent.mkdirs();
			}
			try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file)))
			{
				oos.writeObject(object);
			}
			return true;
		} catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			return false;
		}
	}

	public static Object FileToObject(String path)
	{
		// A null path, or one that is not a regular file, returns null without logging.
		if (path == null || !new File(path).isFile())
		{
			return null;
		}
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path)))
		{
			return ois.readObject();
		} catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			return null;
		}
	}
}
