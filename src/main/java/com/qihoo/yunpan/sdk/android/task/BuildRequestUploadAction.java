/*
 * Reads a local file in 512 KB blocks, records each block's index, offset, size and hash from
 * SHA1Util, and derives a whole-file hash from the joined block hashes, producing the
 * RequestUploadInfo used for resumable upload. Progress and errors go out through both an Android
 * Handler and the IYunpanMessage callback. The isRun flag is atomic, so another thread can call
 * setIsRun(false) to stop hashing between blocks.
 */
package com.qihoo.yunpan.sdk.android.task;

import android.os.Handler;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.RequestUploadInfo;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;
import com.qihoo.yunpan.sdk.android.util.SHA1Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

//组装断点续传时需要的文件结构
public final class BuildRequestUploadAction
{
	/**
	 * A progress report is sent only when progress passes the last reported value by more than
	 * this.
	 */
	private int progressStep = 4; //进度的百分比（0~19）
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

	public int getProgressStep()
	{
		return progressStep;
	}

	public void setMessageCallback(IYunpanMessage messageCallback)
	{
		this.messageCallback = messageCallback;
	}

	/**
	 * Values 1-19 are stored one lower, e.g. 5 becomes 4, which matches the default. Lower values
	 * give 0, higher ones 19.
	 */
	public void setProgressStep(int progressStep)
	{
		if (progressStep < 1)
		{
			this.progressStep = 0;
		} else if (progressStep > 19)
		{
			this.progressStep = 19;
		} else
		{
			this.progressStep = progressStep - 1;
		}
	}

	/**
	 * 组装断点续传时需要的文件结构
	 * 
	 * @param localFileName 文件的绝对路径，例如：sdcard/test.txt
	 * @param handler
	 * @return
	 */
	public RequestUploadInfo buildRequestUpload(String localFileName, Handler handler)
	{
		FileInputStream inputStream = null;
		File localFile = null;
		
		//每块的大小
		long blockSize = 512 * 1024;
		
		StringBuilder sbFileHash = new StringBuilder("");
		byte[] fileContent = null;
		long fileLength = 0;
		int lastProgress = 0, i = 0;
		long fileBytes = 0;
		int readBytes = 0;
		// Each early return below hands back this empty info, so a caller gets a non-null object
		// with no blocks, an empty fileHash and totalblock 0.
		RequestUploadInfo requestInfo = new RequestUploadInfo();

		if(localFileName==null||localFileName.equals(""))
		{
			TransferStatus.sendExceptionMessage(handler, YunpanSDKConfig.ERROR_PARAM); //参数错误
			
			YunpanSDKMessage.sendExceptionMessage(messageCallback,YunpanSDKConfig.ERROR_PARAM);
			return requestInfo;
		}
		
		localFile = new File(localFileName);
		if(!localFile.exists())
		{
			TransferStatus.sendExceptionMessage(handler, YunpanSDKConfig.ERROR_FILE_NOEXIST); //文件不存在
			
			YunpanSDKMessage.sendExceptionMessage(messageCallback,YunpanSDKConfig.ERROR_FILE_NOEXIST);
			return requestInfo;
		}
		
		try
		{
			inputStream = new FileInputStream(localFile);
			fileLength = localFile.length();
			fileBytes = fileLength;

	
			// The stop flag is checked before each block, so a stop takes effect after at most one
			// more 512 KB read.
			while (fileLength > 0&&getIsRun())
			{
				// The buffer is a full block except for the tail; e.g. a 1,300,000-byte file reads
				// 524288, 524288, then 251424 bytes.
				if (fileLength > blockSize)
				{
					fileContent = new byte[(int) blockSize];
				} else
				{
					fileContent = new byte[(int) fileLength];
				}

				readBytes = inputStream.read(fileContent);
				if (readBytes > 0)
				{
					BlockInfo blockInfo = new BlockInfo();
					// bidx counts from 1 while boffset uses the zero-based count times the block
					// size, so the third block has bidx "3" and boffset 1048576.
					blockInfo.bidx = String.valueOf(i + 1);
					blockInfo.boffset = i * blockSize;
					blockInfo.bsize = readBytes;
					blockInfo.bhash = SHA1Util.SHA1EncodeHex(fileContent);

					if (requestInfo == null)
					{
						requestInfo = new RequestUploadInfo();
					}

					if (requestInfo.block_info == null)
					{
						requestInfo.block_info = new ArrayList<BlockInfo>();
					}

					requestInfo.block_info.add(blockInfo);
					sbFileHash.append(blockInfo.bhash);

					i++;
					fileLength -= readBytes;

					if (fileBytes - fileLength > fileBytes)
					{
						continue;
					}

					// The last block always reports 100 whatever the step, so a finished hash ends
					// with a 100 report.
					if (fileLength <= 0)
					{
						TransferStatus ts = new TransferStatus();
						ts.errno = YunpanSDKConfig.RESULT_SUCCESS; //成功
						ts.progress = 100;
						ts.actionType = TransferStatus.ActionType.UPLOAD_FILE_HASH;
						

						if (handler != null)
						{
							Message msg = new Message();
							msg.what = 0;
							msg.obj = ts;
							handler.sendMessage(msg);
						}

						if (messageCallback != null)
						{
							YunpanSDKMessage pointMessage = new YunpanSDKMessage();
							pointMessage.what = 0;
							pointMessage.message = ts;
							messageCallback.onNewMessage(pointMessage);
						}
					} else
					{
						// E.g. with the default step 4 and a file of 10 equal blocks, block 1
						// gives 10 > 0+4 and is reported, then block 2 gives 20 > 14 and is
						// reported.
						int fmProgress = (int) ((((double) (fileBytes - fileLength)) / fileBytes) * 100);

						if (fmProgress > lastProgress + progressStep)
						{
							lastProgress = fmProgress;
						
							TransferStatus ts = new TransferStatus();
							ts.errno = YunpanSDKConfig.RESULT_SUCCESS; //成功
							ts.progress = lastProgress;
							ts.actionType = TransferStatus.ActionType.UPLOAD_FILE_HASH;

							if (handler != null)
							{
								Message msg = new Message();
								msg.what = 0;
								msg.obj = ts;
								handler.sendMessage(msg);
							}

							if (messageCallback != null)
							{
								YunpanSDKMessage pointMessage = new YunpanSDKMessage();
								pointMessage.what = 0;
								pointMessage.message = ts;
								messageCallback.onNewMessage(pointMessage);
							}
						}
					}
				} else
				{
					break;
				}
			}

			// Success needs the remaining count to reach exactly zero; fileHash is then
			// SHA1EncodeHex over the bytes of the joined block hashes. An empty file skips the
			// loop and also lands here, with no blocks.
			if (fileLength == 0)
			{
				requestInfo.totalblock = i;
				requestInfo.fileHash = SHA1Util.SHA1EncodeHex((sbFileHash.toString()).getBytes());				
			} else
			{
				// If the loop ended because isRun was cleared, no error is sent and the partly
				// filled info comes back with totalblock 0 and an empty fileHash; a short read
				// while still running reports ERROR_FILEHASH_FAIL and returns empty info.
				if(getIsRun())
				{
					TransferStatus.sendExceptionMessage(handler, YunpanSDKConfig.ERROR_FILEHASH_FAIL); //处理文件数据错误
					YunpanSDKMessage.sendExceptionMessage(messageCallback,YunpanSDKConfig.ERROR_FILEHASH_FAIL);
					requestInfo = new RequestUploadInfo();
				}
			}
		}catch (OutOfMemoryError oo)
		{
			// Allocating a block buffer can run out of memory; this is reported as
			// ERROR_OTHER_EXCEPTION and empty info is returned.
			SDKLogUtil.writeLog(oo); 
			oo.printStackTrace();
			
			TransferStatus.sendExceptionMessage(handler, YunpanSDKConfig.ERROR_OTHER_EXCEPTION); //未知错误
			YunpanSDKMessage.sendExceptionMessage(messageCallback,YunpanSDKConfig.ERROR_OTHER_EXCEPTION);
			requestInfo = new RequestUploadInfo();
		} catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			TransferStatus.sendExceptionMessage(handler, YunpanSDKConfig.ERROR_OTHER_EXCEPTION); //未知错误
			YunpanSDKMessage.sendExceptionMessage(messageCallback,YunpanSDKConfig.ERROR_OTHER_EXCEPTION);
			requestInfo = new RequestUploadInfo();
		} finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return requestInfo;

	}
}
