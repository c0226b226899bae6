/*
 * Uploads one block of a local file as a Runnable and reports the outcome to both an optional
 * Handler and an optional IYunpanMessage callback. On success, both receive what = 0 with the
 * UploadBlock itself. On any failure, both receive an error code through the sendExceptionMessage
 * helpers. Calling setIsRun(false) before the upload starts makes the task exit silently; once the
 * upload call has begun, the flag is not checked again.
 */
package com.qihoo.yunpan.sdk.android.task;

import android.os.Handler;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.http.action.UploadBlockAction;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlock;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

//上传文件的某一块
public final class UploadBlockTask implements Runnable
{
	private String localFileName = ""; //本地的路径文件名称
	private String uploadUrl = ""; //上传地址
	private UploadBlock block = null; //块信息
	private Handler handler = null; //消息处理中心

	/**
	 * The flag is atomic so another thread can stop the task; it starts true.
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

	public void setMessageCallback(IYunpanMessage messageCallback)
	{
		this.messageCallback = messageCallback;
	}

	public UploadBlockTask(String localFileName, String uploadUrl, UploadBlock block, Handler handler)
	{
		this.localFileName = localFileName;
		this.uploadUrl = uploadUrl;
		this.block = block;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		GeneralInfo generalInfo = null;
		UploadBlockAction uploadAction = null;

		try
		{
			// A missing file name, URL or block is reported as a parameter error before any
			// network work.
			if ((localFileName == null || localFileName.equals("")) || (uploadUrl == null || uploadUrl.equals("")) || block == null)
			{
				TransferStatus.sendExceptionMessage(handler, YunpanSDKConfig.ERROR_PARAM); //参数错误

				YunpanSDKMessage.sendExceptionMessage(messageCallback, YunpanSDKConfig.ERROR_PARAM);
				return;
			}

			// A stopped task returns without sending any message, so listeners receive nothing for
			// it.
			if (!getIsRun())
			{
				return;
			}
			uploadAction = new UploadBlockAction();
			generalInfo = uploadAction.doUploadBlock(localFileName, uploadUrl, block);
			// A null result, or one with no errno, counts as an upload-data failure, just as a
			// thrown exception does.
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

					YunpanSDKMessage.sendExceptionMessage(messageCallback, generalInfo.errno);
				}
			} else
			{
				TransferStatus.sendExceptionMessage(handler, YunpanSDKConfig.ERROR_UPLOAD_DATA); //上传数据失败

				YunpanSDKMessage.sendExceptionMessage(messageCallback, YunpanSDKConfig.ERROR_UPLOAD_DATA);
			}

		} catch (OutOfMemoryError oo)
		{
			// Out-of-memory is caught on its own so listeners still learn of the failure; a
			// garbage collection is requested before reporting.
			SDKLogUtil.writeLog(oo);
			oo.printStackTrace();
			System.gc();

			TransferStatus.sendExceptionMessage(handler, YunpanSDKConfig.ERROR_UPLOAD_DATA); //上传数据失败
			YunpanSDKMessage.sendExceptionMessage(messageCallback, YunpanSDKConfig.ERROR_UPLOAD_DATA);
		} catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			TransferStatus.sendExceptionMessage(handler, YunpanSDKConfig.ERROR_UPLOAD_DATA); //上传数据失败
			YunpanSDKMessage.sendExceptionMessage(messageCallback, YunpanSDKConfig.ERROR_UPLOAD_DATA);
		}
	}
}
