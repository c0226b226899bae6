/*
 * When logging is on, appends the time and a Throwable's stack trace to sdk.log in the configured
 * folder, creating the folder if needed. The method is synchronized so writes from this class do
 * not interleave.
 */
package com.qihoo.yunpan.sdk.android.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;

//SDK 异常日志工具，isLog 打开时写入 SDK_LOG_PATH 下的 sdk.log
public class SDKLogUtil
{
	public static synchronized void writeLog(Throwable t)
	{
		if (!YunpanSDKConstants.isLog || t == null)
		{
			return;
		}
		try
		{
			File dir = new File(YunpanSDKConstants.SDK_LOG_PATH);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			// Failures while writing are swallowed, so logging never throws to the caller.
			try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "sdk.log"), true)))
			{
				pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
				t.printStackTrace(pw);
			}
		} catch (Throwable e)
		{
			//写日志失败时忽略
		}
	}
}
