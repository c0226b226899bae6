/*
 * Downloads one block of a remote file into a local file as a Runnable, handing the transfer to
 * DownloadBlock and reporting the outcome through an Android Handler and an IYunpanMessage
 * callback. Success sends what=0 with the BlockInfo itself, so the receiver can tell which block
 * finished. Any failure sends an error code instead. checkData is read once, when the download
 * begins.
 */
package com.qihoo.yunpan.sdk.android.task;

import android.os.Handler;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.http.action.DownloadBlock;
import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

//下载文件的某一块
public final class DownloadBlockTask implements Runnable
{
	private String remoteFileName = ""; //新的服务器上的路径文件名称
	private String localFileName = ""; //本地的路径文件名称
	private String downUrl = ""; //下载地址
	private BlockInfo block = null; //块信息
	private Handler handler = null; //消息处理中心

	/**
	 * Passed to DownloadBlock.setCheckData before the transfer; what it changes lies in
	 * DownloadBlock.
	 */
	private boolean checkData = false;
	/**
	 * Checked only once, before the download call, so clearing it stops only a task that has not
	 * yet started its transfer.
	 */
	private AtomicBoolean isRun = new AtomicBoolean(true);
	private IYunpanMessage messageCallback = null;

	public boolean getIsRun()
	{
		return isRun.get();
	}

	public void setIsRun(boolean isRun)
	{
		this.isRun.set(isRun);
	}

	public boolean isCheckData()
	{
		return checkData;
	}

	public void setMessageCallback(IYunpanMessage messageCallback)
	{
		this.messageCallback = messageCallback;
	}

	public void setCheckData(boolean checkData)
	{
		this.checkData = checkData;
	}

	public DownloadBlockTask(String remoteFileName, String localFileName, String downUrl, BlockInfo block, Handler handler)
	{
		this.remoteFileName = remoteFileName;
		this.localFileName = localFileName;
		this.downUrl = downUrl;
		this.block = block;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		GeneralInfo generalInfo = null;
		DownloadBlock downAction = null;
	
		try
		{
			// All three strings must be non-empty and block non-null, otherwise ERROR_PARAM is
			// sent and nothing is downloaded.
			if ((remoteFileName == null || remoteFileName.equals(""))||(localFileName==null||localFileName.equals(""))||(downUrl==null||downUrl.equals(""))||block==null)
			{
				TransferStatus.sendExceptionMessage(handler, YunpanSDKConfig.ERROR_PARAM); //参数错误
				
				YunpanSDKMessage.sendExceptionMessage(messageCallback,YunpanSDKConfig.ERROR_PARAM);
				return ;
			}
			
			
			if (!getIsRun())
			{
				return;
			}
			downAction = new DownloadBlock();
			downAction.setCheckData(checkData);
			generalInfo = downAction.doDownloadBlock(remoteFileName, localFileName, downUrl, block);
			// A null result or a null errno is treated as a failed transfer and reported as
			// ERROR_DOWNLOAD_OTHER_EXCEPTION; a non-success errno is forwarded unchanged to both
			// listeners.
			if (generalInfo != null && generalInfo.errno != null)
			{
				if (generalInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)) //成功
				{
					if (handler != null)
					{
						Message msg = new Message();
						msg.what = 0;
						msg.obj = block;
						handler.sendMessage(msg);
					}

					if (messageCallback != null)
					{
						YunpanSDKMessage pointMessage = new YunpanSDKMessage();
						pointMessage.what = 0;
						pointMessage.message = block;
						messageCallback.onNewMessage(pointMessage);
					}
				} else
				{
					TransferStatus.sendExceptionMessage(handler, generalInfo.errno);
					
					YunpanSDKMessage.sendExceptionMessage(messageCallback,generalInfo.errno);
				}
			} else
			{
				TransferStatus.sendExceptionMessage(handler, YunpanSDKConfig.ERROR_DOWNLOAD_OTHER_EXCEPTION); //下载数据失败
				
				YunpanSDKMessage.sendExceptionMessage(messageCallback,YunpanSDKConfig.ERROR_DOWNLOAD_OTHER_EXCEPTION);
			}

		}catch(OutOfMemoryError oo)
		{
			SDKLogUtil.writeLog(oo); 
			oo.printStackTrace();
			// System.gc() only requests a collection; the error is still reported as a download
			// failure.
			System.gc();
			
			TransferStatus.sendExceptionMessage(handler, YunpanSDKConfig.ERROR_DOWNLOAD_OTHER_EXCEPTION); //下载数据失败
			YunpanSDKMessage.sendExceptionMessage(messageCallback,YunpanSDKConfig.ERROR_DOWNLOAD_OTHER_EXCEPTION);
		} catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			TransferStatus.sendExceptionMessage(handler, YunpanSDKConfig.ERROR_DOWNLOAD_OTHER_EXCEPTION); //下载数据失败
			YunpanSDKMessage.sendExceptionMessage(messageCallback,YunpanSDKConfig.ERROR_DOWNLOAD_OTHER_EXCEPTION);
		} 
	}
}
