/*
 * Holds the state of one upload or download step. It posts failures to an Android Handler as a
 * Message with what = -1 and the TransferStatus itself in obj. Error texts are looked up by code
 * in the table from YunpanSDKConstants.
 */
package com.qihoo.yunpan.sdk.android.task;

import android.os.Handler;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

//上传下载的状态信息
public class TransferStatus
{
	public enum ActionType
	{
		UPLOAD_FILE_HASH, //计算文件hash
		UPLOAD_PROCESSING, //上传处理中
		UPLOAD_TRANSFER_DATA, //上传数据
		UPLOAD_COMPLETE, //上传完成
		DOWNLOAD_PROCESSING, //下载处理中
		DOWNLOAD_TRANSFER_DATA, //下载数据
		DOWNLOAD_COMPLETE //下载完成
	}
	
	public String errno = null; //错误码
	public String errmsg = null; //错误信息
	public int progress = 0; //进度
	public ActionType actionType = null;
	public String localFileName = null;
	public String remoteFileName = null;
	public String requestCode = null;
	public YunFile fileNode = null; //上传完成的文件节点
	
	/**
	 * 得到错误码的提示信息，未知的错误码返回null
	 * @param errno
	 * @return
	 */
	public static String getErrorContentMessage(String errno)
	{
		// A null code returns null without touching the table.
		if (errno == null)
		{
			return null;
		}
		return YunpanSDKConstants.getErrorContent().get(errno);
	}
	
	/**
	 * 发送异常消息
	 * @param handler
	 * @param errorCode
	 * @return
	 */
	public static boolean sendExceptionMessage(Handler handler, String errorCode)
	{
		// A null or empty code sends nothing and returns false, so callers can pass a code without
		// checking it first.
		if (errorCode == null || errorCode.equals(""))
		{
			return false;
		}
		TransferStatus ts = new TransferStatus();
		ts.errno = errorCode;
		return sendExceptionMessage(handler, ts);
	}
	
	/**
	 * 发送异常消息
	 * @param handler
	 * @param ts
	 * @return
	 */
	public static boolean sendExceptionMessage(Handler handler, TransferStatus ts)
	{
		boolean bSuccess = false;
		try
		{
			// The method returns true only once sendMessage has been called. A missing handler or
			// status, or an exception, gives false.
			if (handler != null && ts != null)
			{
				// errmsg is always overwritten from the code, so any message the caller set
				// beforehand is replaced.
				ts.errmsg = getErrorContentMessage(ts.errno);
				
				Message msg = new Message();
				msg.what = -1;
				msg.obj = ts;
				handler.sendMessage(msg);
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
