/*
 * Wraps a status object in a message whose what is -1 for errors or 0 for normal events, and
 * offers two helpers that send an error message to an IYunpanMessage callback.
 */
package com.qihoo.yunpan.sdk.android.model;

import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

//回调函数的消息接口的参数
public class YunpanSDKMessage
{
	public int what = -1; //异常 -1，正常消息 0
	public Object message = null; //错误或提示数据
	
	/**
	 * 发送异常消息
	 * @param messageCallback
	 * @param errorCode
	 * @return
	 */
	public static boolean sendExceptionMessage(IYunpanMessage messageCallback,String errorCode)
	{
		// Returns true only when the callback ran without throwing; a null callback, a null or
		// empty code, or an exception inside the callback gives false.
		boolean bSuccess = false;
		try
		{
			if(messageCallback!=null&&errorCode!=null&&!errorCode.equals(""))
			{
				TransferStatus ts = new TransferStatus();
				ts.errno  = errorCode;
				ts.errmsg = TransferStatus.getErrorContentMessage(ts.errno);
				
				YunpanSDKMessage pointMessage = new YunpanSDKMessage();
				pointMessage.what = -1;
				pointMessage.message = ts;
				// The callback runs on the caller's thread before this method returns.
				messageCallback.onNewMessage(pointMessage);
				bSuccess = true;
			}
		} catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			bSuccess = false;
		}
		return bSuccess;
	} 
	
	/**
	 * 发送异常消息
	 * @param messageCallback
	 * @param ts
	 * @return
	 */
	public static boolean sendExceptionMessage(IYunpanMessage messageCallback,TransferStatus ts)
	{
		boolean bSuccess = false;
		try
		{
			if(messageCallback!=null&&ts!=null)
			{
				YunpanSDKMessage pointMessage = new YunpanSDKMessage();
				pointMessage .what = -1;
				// This overwrites errmsg on the caller's TransferStatus, so the object passed in
				// is changed.
				ts.errmsg = TransferStatus.getErrorContentMessage(ts.errno);
				pointMessage.message = ts;
				messageCallback.onNewMessage(pointMessage);
				bSuccess = true;
			}
		} catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			bSuccess = false;
		}
		return bSuccess;
	} 
}
