/*
 * Downloads one remote file into a local path as blocks fetched in parallel, reporting progress
 * and errors to a page Handler and keeping a serialized cache file so a stopped download can
 * resume. run() requests the file's download info, then either reuses the cached block list (same
 * remote fhash, local file still present) or recreates the local file and requests fresh block
 * metadata. It then submits one DownloadBlockTask per remaining block to a pool and blocks on
 * controlRun. Block tasks report back through messageCallback, which removes each finished block
 * from the metadata, rewrites the cache, updates progress and ends the wait on completion or
 * failure. setIsRun(false) from any thread stops the pool and the block tasks and releases the
 * waiting run(); progress is 2 points per request step, up to 90 for data, capped at 99 until
 * completion sends 100.
 */
package com.qihoo.yunpan.sdk.android.task;

import android.os.Handler;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.action.DownloadGetMeta;
import com.qihoo.yunpan.sdk.android.http.action.SyncGetDownloadInfoV2;
import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.http.model.DownloadFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.DownloadGetMetaInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetDownloadInfo;
import com.qihoo.yunpan.sdk.android.model.DownloadCacheInfo;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;
import com.qihoo.yunpan.sdk.android.util.MD5Util;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;
import com.qihoo.yunpan.sdk.android.util.SerializeUtil;
import com.qihoo.yunpan.sdk.android.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 文件下载任务
 */
public final class DownloadTask implements Runnable
{
	private String localFileName = "";
	private String remoteFileName = "";
	private String requestCode = "";
	public int getTotal_progress()
	{
		return total_progress;
	}
	public int getProgressStep()
	{
		return progressStep;
	}
	/**
	 * Out-of-range values are clamped: below 1 gives 0 and above 19 gives 19. In-range values are
	 * stored one lower, so 5 gives 4 and 1 gives 0.
	 */
	public void setProgressStep(int step)
	{
		if (step < 1)
		{
			this.progressStep = 0;
		}
		else if (step > 19)
		{
			this.progressStep = 19;
		}
		else
		{
			// The callback reports only when progress exceeds the last reported value plus
			// progressStep with a strict >, so storing step-1 makes a rise of exactly step enough;
			// e.g. step 5 stores 4, and a rise from 10 to 15 is reported.
			this.progressStep = step - 1;
		}
	}
	
	public String getLocalFileName()
	{
		return localFileName;
	}
	public String getRemoteFileName() {
		return remoteFileName;
	}
	public String getRequestCode()
	{
		return requestCode;
	}
	/**
	 * downloadInfoFile is computed in the constructor, so a request code set here does not change
	 * the cache file name.
	 */
	public void setRequestCode(String requestCode)
	{
		if (requestCode != null)
		{
			this.requestCode = requestCode;
		}
	}

	/**
	 * When null, sendTotalMessage drops every progress and completion message.
	 */
	private Handler download_handler = null;//页面消息Handler
	private ExecutorService downloadDataService = null;
	/**
	 * Read only when a new pool is built, so a change takes effect on the next run() after the
	 * pool has been shut down.
	 */
	private int downloadThreadNum = 1;
	/**
	 * Cleared by a stop, a block failure or completion; run() returns at once while it is false,
	 * so a finished task needs setIsRun(true) before it can run again.
	 */
	private AtomicBoolean isRun = new AtomicBoolean(true);
	/**
	 * Set in initValues. run() waits on it after submitting blocks until completion, a block
	 * failure or a stop clears it in controlRunNotify, even one that came first.
	 */
	private AtomicBoolean controlRun = new AtomicBoolean(true);
	/**
	 * Default 4 means the data progress must rise by at least 5 points before another message is
	 * sent.
	 */
	private int progressStep = 4;//进度条刷新步数
	/**
	 * Share of the 0..90 data band already downloaded.
	 */
	private int downloadData_progress = 0;//数据下载进度
	private int total_progress = 0;//总进度
	/**
	 * Points earned by request steps, 2 per sendTaskReqAction call, added to downloadData_progress
	 * to give total_progress.
	 */
	private int req_progress = 0;	//数据请求进度
	/**
	 * Set from the summed bsize of the blocks still listed in the metadata and reduced by bsize as
	 * each block finishes; at zero or below the download completes.
	 */
	private long down_left_size = 0;//总下载剩下的size
	/**
	 * Whole file size from fsize; on a resumed download it stays the full size while
	 * down_left_size counts only missing blocks, so progress starts at the part already fetched,
	 * e.g. 100 MB total with 40 MB left gives (60/100)*90 = 54.
	 */
	private long down_total_size = 0;//总下载的size
	/**
	 * Passed to ThreadUtil when the pool is built; no range check is applied here.
	 */
	private int threadPriority = 1;//下载线程池的线程优先级
	public int getThreadPriority()
	{
		return threadPriority;
	}
	public void setThreadPriority(int priority)
	{
		this.threadPriority = priority;
	}
	/**
	 * Running block tasks keyed by bhash, so two blocks sharing a bhash leave only the later task
	 * in the map; reused across runs and emptied by stopDownTask.
	 */
	private Hashtable<String, DownloadBlockTask> downTaskList = null;
	/**
	 * Serialized DownloadCacheInfo for this local path, remote path and request code.
	 */
	private String downloadInfoFile = "";
	/**
	 * Block tasks report here: what -1 carries a TransferStatus for a failed block and stops the
	 * whole download, what 0 carries the BlockInfo of a finished block. The method is synchronized
	 * on the callback object, so reports from pool threads are applied one at a time to
	 * down_left_size, the metadata list and the cache file.
	 */
	private IYunpanMessage messageCallback = new IYunpanMessage()
	{
		@Override
		public synchronized void onNewMessage(YunpanSDKMessage message)
		{
			if (message != null)
			{
				switch (message.what)
				{
					case -1:
					{
						setIsRun(false);
						TransferStatus statu = (TransferStatus)message.message;
						if (statu != null)
						{
							statu.localFileName = localFileName;
							statu.remoteFileName = remoteFileName;
							statu.requestCode = requestCode;
							TransferStatus.sendExceptionMessage(download_handler, statu);
						}
						controlRunNotify();
						break;
					}
					case 0:
					{
						BlockInfo tempInfo = (BlockInfo)message.message;
						if (tempInfo != null)
						{
							down_left_size -= tempInfo.bsize;
							// Removing the finished block before the cache is rewritten means a
							// resumed run will not fetch it again.
							flushMetaObject(tempInfo);
							flushCacheData();
							if (downTaskList != null)
							{
								downTaskList.remove(tempInfo.bhash);
							}
							if (down_left_size <= 0)
							{
								completeDownload();
							}
							else
							{
								if (down_total_size > 0)
								{
									// Completed fraction mapped onto 0..90; e.g. total 1000 with
									// 750 left gives (250/1000)*90 = 22.
									downloadData_progress = (int)(((double)(down_total_size - down_left_size) / down_total_size) * 90);
								}
								else
								{
									downloadData_progress = 90;
								}
								// Worked case: req_progress 4, total_progress 4, progressStep 4,
								// data 9 gives 13 > 8, so 13 is sent; a later data value of 12
								// gives 16, not > 17, so nothing is sent.
								if ((req_progress + downloadData_progress) > (total_progress + progressStep))
								{
									total_progress = req_progress + downloadData_progress;
									// Capped at 99; 100 is sent only by completeDownload.
									if (total_progress > 99)
									{
										total_progress =  99;
									}
									TransferStatus tStatu = new TransferStatus();
									tStatu.progress = total_progress;
									tStatu.actionType = TransferStatus.ActionType.DOWNLOAD_TRANSFER_DATA;
									tStatu.localFileName = localFileName;
									tStatu.remoteFileName = remoteFileName;
									tStatu.requestCode = requestCode;
									Message m = new Message();
									m.what = 0;
									m.obj = tStatu;
									sendTotalMessage(m, false);
								}
							}
						}
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
	};

	/**
	 * Loops on the flag so a wake-up while it is still true waits again; an interrupt is only
	 * printed and lets run() carry on to its end.
	 */
	private void controlRunWait()
	{
		synchronized (controlRun)
		{
			try
			{
				while (controlRun.get())
				{
					controlRun.wait();
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * notify wakes a single waiter; controlRunWait is called only from run().
	 */
	private void controlRunNotify()
	{
		synchronized (controlRun)
		{
			try
			{
				controlRun.set(false);
				controlRun.notify();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * A stop or failure that came first has already cleared isRun, so no completion message
	 * follows it. The completion message is posted 30 ms later, the cache file is deleted so the
	 * next run starts from scratch, and setIsRun(false) shuts the pool and releases run().
	 */
	private void completeDownload()
	{
		if (getIsRun())
		{
			total_progress = 100;
			TransferStatus tStatu = new TransferStatus();
			tStatu.progress = total_progress;
			tStatu.actionType = TransferStatus.ActionType.DOWNLOAD_COMPLETE;
			tStatu.localFileName = localFileName;
			tStatu.remoteFileName = remoteFileName;
			tStatu.requestCode = requestCode;
			Message m = new Message();
			m.what = 0;
			m.obj = tStatu;
			sendTotalMessage(m, true);
			File cacheFile = new File(downloadInfoFile);
			cacheFile.delete();
			setIsRun(false);
			controlRunNotify();
		}
	}
	
	/**
	 * 是否检查块的Hash值校验值是否一致
	 * true：严格，如果块检查Hash值不一样，重新下载
	 * false：非严格，不检查块Hash值
	 */
	private boolean checkData = false;
	public boolean isCheckData() 
	{
		return checkData;
	}
	public void setCheckData(boolean checkData) 
	{
		this.checkData = checkData;
	}
	/**
	 * 文件下载任务
	 * @param localFileName 本地文件对应的路径
	 * @param remoteFileName 远程文件路径
	 * @param pageHandler 
	 */
	public DownloadTask(final String localFileName, final String remoteFileName, Handler pageHandler)
	{
		this.localFileName = localFileName;
		this.remoteFileName = remoteFileName;
		this.download_handler = pageHandler;
		// requestCode is still empty here, so the cache name depends only on the two paths.
		downloadInfoFile = YunpanSDKConstants.getAppFilesDirPath() + this.getDownloadCacheName() + ".bin";
	}
	
	public int getDownloadThreadNum()
	{
		return downloadThreadNum;
	}
	public void setDownloadThreadNum(int downloadThreadNum)
	{
		// Values outside THREAD_MIN..THREAD_MAX are clamped to the nearer bound.
		if (downloadThreadNum < YunpanSDKConfig.THREAD_MIN)
		{
			this.downloadThreadNum = YunpanSDKConfig.THREAD_MIN;
		}
		else if (downloadThreadNum > YunpanSDKConfig.THREAD_MAX)
		{
			this.downloadThreadNum = YunpanSDKConfig.THREAD_MAX;
		}
		else
		{
			this.downloadThreadNum = downloadThreadNum;
		}
	}
	public boolean getIsRun()
	{
		return isRun.get();
	}
	/**
	 * Stopping calls shutdownNow, which interrupts running workers, and wakes run(). The pool is
	 * nulled so a later run() builds a new one.
	 */
	public void setIsRun(boolean isRun)
	{
		// Locking the flag serializes concurrent stops, so the pool is shut down and nulled by one
		// caller only; exceptions and OutOfMemoryError during shutdown are printed and swallowed.
		synchronized (this.isRun)
		{
			try
			{
				this.isRun.set(isRun);
				if (getIsRun() == false)
				{
					if (downloadDataService != null)
					{
						downloadDataService.shutdownNow();//关闭下载线程池
						downloadDataService = null;
					}
					stopDownTask();//关闭块下载线程
					controlRunNotify();
				}
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	//停止块下载线程
	private void stopDownTask()
	{
		if (downTaskList != null 
				&& downTaskList.entrySet() != null
				&& downTaskList.entrySet().iterator() != null)
		{
			Iterator<Map.Entry<String, DownloadBlockTask>> iterator = downTaskList.entrySet().iterator();
			Map.Entry<String, DownloadBlockTask> entry;
			DownloadBlockTask downTask = null;
			while (iterator.hasNext())
			{
				entry = iterator.next();
				if (entry != null)
				{
					downTask = entry.getValue();
					if (downTask != null)
					{
						// Each block task is told to stop; clearing the map afterwards leaves
						// later callbacks nothing to remove.
						downTask.setIsRun(false);
					}
				}
			}
			downTaskList.clear();
		}
	}
	private String getDownloadCacheName()
	{
		StringBuilder str = new StringBuilder();
		str.append(this.localFileName);
		str.append(this.remoteFileName);
		str.append(this.requestCode);
		// The same three inputs always yield the same name, which lets a later task for the same
		// paths find the cache.
		return MD5Util.getMD5code(str.toString());
	}
	public SyncGetDownloadInfo downloadInfo = null;
	public DownloadGetMetaInfo downloadMetaInfo = null;
	private DownloadCacheInfo cacheInfo = new DownloadCacheInfo();
	/**
	 * Resets per-run state; downTaskList and the pool are reused when present. controlRun goes
	 * back to true so the later wait blocks again, and the first PROCESSING message carries
	 * progress 0.
	 */
	private void initValues()
	{
		if (downTaskList == null)
		{
			downTaskList = new Hashtable<String, DownloadBlockTask>();
		}
		downloadInfo = null;
		downloadMetaInfo = null;
		cacheInfo = new DownloadCacheInfo();
		downloadData_progress = 0;
		total_progress = 0;
		req_progress = 0;
		down_left_size = 0;
		down_total_size = 0;
		controlRun.set(true);
		initThreadPool();
		if (getIsRun())
		{
			TransferStatus tStatu = new TransferStatus();
			tStatu.progress = total_progress;
			tStatu.actionType = TransferStatus.ActionType.DOWNLOAD_PROCESSING;
			tStatu.localFileName = localFileName;
			tStatu.remoteFileName = remoteFileName;
			tStatu.requestCode = requestCode;
			Message m = new Message();
			m.what = 0;
			m.obj = tStatu;
			sendTotalMessage(m, false);
		}
	}
	/**
	 * Builds a pool only when none exists; returns true when a pool exists afterwards and false if
	 * creation threw.
	 */
	private boolean initThreadPool()
	{
		boolean flag = false;
		try
		{
			if (downloadDataService == null)
			{
				downloadDataService = new ThreadUtil().getThreadPool(downloadThreadNum, threadPriority);
			}
			flag = true;
		}
		catch (OutOfMemoryError  e)
		{
			flag = false;
		}
		catch (Exception e)
		{
			flag = false;
		}
		return flag;
	}
	
	@Override
	public void run() 
	{
		if (getIsRun() == false)
		{
			return;
		}
		try
		{
			initValues();
			downloadInfo = new SyncGetDownloadInfoV2().doSyncGetDownloadInfo(remoteFileName);
			// First request step: +2 progress whether or not the request succeeded.
			this.sendTaskReqAction();
			if (downloadInfo != null 
				&& downloadInfo.errno != null
				&& downloadInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)
				&& getIsRun())
			{
				// A successful reply without fhash is reported as a missing file.
				if (downloadInfo.downloadInfo == null
					|| downloadInfo.downloadInfo.fhash == null)
				{
					TransferStatus statu = new TransferStatus();
					statu.localFileName = localFileName;
					statu.remoteFileName = remoteFileName;
					statu.requestCode = requestCode;
					statu.errno = YunpanSDKConfig.ERROR_FILE_NOEXIST;
					TransferStatus.sendExceptionMessage(download_handler, statu);
				}
				else
				{
					File file = new File(localFileName);
					// fsize is text; a non-numeric value throws NumberFormatException, reported by
					// the catch below as ERROR_OTHER_EXCEPTION.
					down_total_size = Long.parseLong(downloadInfo.downloadInfo.fsize);
					down_left_size = down_total_size;
					//读取缓存文件信息
					cacheInfo = (DownloadCacheInfo)SerializeUtil.FileToObject(downloadInfoFile);
					//判断当前下载的文件是否跟缓存文件是同一个文件
					if (cacheInfo != null
						&& cacheInfo.downloadInfo != null
						&& cacheInfo.downloadInfo.downloadInfo != null
						&& cacheInfo.downloadInfo.downloadInfo.fhash != null)
					{
						// Resume needs the cached file hash to equal the current one, cached
						// metadata, an existing local file and a non-empty cached block list;
						// every other case, including no readable cache, leaves downloadMetaInfo
						// null and restarts.
						if (cacheInfo.downloadInfo.downloadInfo.fhash.equals(downloadInfo.downloadInfo.fhash))
						{
							if (cacheInfo.downloadMetaInfo != null)
							{
								//判断文件名是否存在，如果存在 则对比缓存文件中的元信息 否则删除之前的所有数据
								if (file.exists())
								{
									if (cacheInfo.downloadMetaInfo != null
										&& cacheInfo.downloadMetaInfo.data != null
										&& cacheInfo.downloadMetaInfo.data.block_info != null
										&& cacheInfo.downloadMetaInfo.data.block_info.isEmpty() == false)
									{
										downloadMetaInfo = cacheInfo.downloadMetaInfo;
										// The cached list holds only unfinished blocks;
										// flushMetaInfo refreshes it against the server.
										downloadMetaInfo = flushMetaInfo(downloadMetaInfo, downloadInfo.downloadInfo);
									}
									else
									{
										downloadMetaInfo = null;
									}
								}
								else
								{
									downloadMetaInfo = null;
								}
							}
							else
							{
								downloadMetaInfo = null;
							}
						}
						else
						{
							downloadMetaInfo = null;
						}
					}
					// Fresh start: any existing local file is replaced by an empty one, creating
					// missing parent folders.
					if (downloadMetaInfo == null)
					{
						try
						{
							if (file.exists())
							{
								file.delete();
							}
							else
							{
								// A path without a parent folder makes getParentFile() null, and
								// the resulting exception is reported as ERROR_DOWNLOAD_INFO.
								if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
							}
							file.createNewFile();
						}
						catch (Exception e) 
						{
							SDKLogUtil.writeLog(e);
							e.printStackTrace();
							TransferStatus statu = new TransferStatus();
							statu.localFileName = localFileName;
							statu.remoteFileName = remoteFileName;
							statu.requestCode = requestCode;
							statu.errno = YunpanSDKConfig.ERROR_DOWNLOAD_INFO;
							TransferStatus.sendExceptionMessage(download_handler, statu);
							return;
						}
						// A zero-byte file is complete once created; no block metadata is
						// requested.
						if (down_total_size <= 0)
						{
							completeDownload();
							return;
						}
						downloadMetaInfo = new DownloadGetMeta().doDownloadGetMeta(downloadInfo.downloadInfo);	
					}
					// Second request step, so progress is 4 before any data arrives.
					this.sendTaskReqAction();
					if (downloadMetaInfo != null
						&& downloadMetaInfo.errno != null
						&& downloadMetaInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)
						&& downloadMetaInfo.data != null
						&& downloadMetaInfo.data.block_info != null
						&& downloadMetaInfo.data.block_info.isEmpty() == false
						&& getIsRun())
					{
						//缓存元数据
						flushCacheData();
						//计算剩余需下载的大小
						down_left_size = getDownMetaSize(downloadMetaInfo);
						// The metadata was cached before any block starts, and down_left_size now
						// counts only listed blocks, so on resume it is smaller than
						// down_total_size.
						DownloadBlockTask downTask;
						// Set once any block is submitted; without a submitted block no task would
						// ever wake the wait.
						boolean flagTemp = false;
						// Walks a copy: finished blocks leave the list itself (flushMetaObject).
						for (BlockInfo blockTemp : new ArrayList<BlockInfo>(downloadMetaInfo.data.block_info))
						{
							if (blockTemp != null)
							{
								downTask = new DownloadBlockTask(remoteFileName,
										localFileName, 
										YunpanSDKConstants.getDownloadUrl(downloadInfo.downloadInfo),
										blockTemp, null);
								downTask.setMessageCallback(messageCallback);
								downTask.setCheckData(checkData);
								// If the pool could not be built, no block is submitted and run()
								// returns without waiting.
								if (downloadDataService != null)
								{
									// A stop during submission ends the loop; any wait that
									// follows returns at once because the stop already cleared
									// controlRun.
									if (getIsRun() == false) break;
									// Put in the map before execute, so a block that finishes
									// quickly finds its entry to remove.
									downTaskList.put(blockTemp.bhash, downTask);
									downloadDataService.execute(downTask);
									flagTemp = true;
								}
							}
						}
						if (flagTemp)
						{
							controlRunWait();
						}
					}
					else
					{
						TransferStatus statu = new TransferStatus();
						statu.localFileName = localFileName;
						statu.remoteFileName = remoteFileName;
						statu.requestCode = requestCode;
						// A server errno other than success is passed on; a null or incomplete
						// reply becomes ERROR_DOWNLOAD_INFO.
						if (downloadMetaInfo != null
							&& downloadMetaInfo.errno != null
							&& downloadMetaInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) == false)
						{
							statu.errno = downloadMetaInfo.errno;
						}
						else
						{
							statu.errno = YunpanSDKConfig.ERROR_DOWNLOAD_INFO;
						}
						TransferStatus.sendExceptionMessage(download_handler, statu);
					}
				}
			}
			else
			{
				TransferStatus statu = new TransferStatus();
				statu.localFileName = localFileName;
				statu.remoteFileName = remoteFileName;
				statu.requestCode = requestCode;
				// Same rule as for the metadata reply.
				if (downloadInfo != null
					&& downloadInfo.errno != null
					&& downloadInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) == false)
				{
					statu.errno = downloadInfo.errno;
				}
				else
				{
					statu.errno = YunpanSDKConfig.ERROR_DOWNLOAD_INFO;
				}				
				TransferStatus.sendExceptionMessage(download_handler, statu);
			}
		}
		catch (java.lang.OutOfMemoryError e) 
		{
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			TransferStatus statu = new TransferStatus();
			statu.localFileName = localFileName;
			statu.remoteFileName = remoteFileName;
			statu.requestCode = requestCode;
			statu.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			TransferStatus.sendExceptionMessage(download_handler, statu);
		}
		catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			TransferStatus statu = new TransferStatus();
			statu.localFileName = localFileName;
			statu.remoteFileName = remoteFileName;
			statu.requestCode = requestCode;
			statu.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			TransferStatus.sendExceptionMessage(download_handler, statu);
		}
	}
	//整理缓存文件和现有已下载文件 返回需要下载的元数据信息
	private DownloadGetMetaInfo flushMetaInfo(final DownloadGetMetaInfo src ,
			final DownloadFileInfo downInfo)
	{
		// Requests the block metadata again and, for each cached block whose bidx and bhash match
		// a fresh block with non-empty fields, copies the fresh dt into it; the cached list of
		// unfinished blocks is kept. If the fresh request fails, that failed reply (possibly null)
		// is returned, so run() reports its errno or ERROR_DOWNLOAD_INFO. The request reads
		// this.downloadInfo, which must already be set; downInfo is only checked for null.
		DownloadGetMetaInfo info = src;
		DownloadGetMetaInfo tempInfo = null;
		Hashtable<String, BlockInfo> cache = new Hashtable<String, BlockInfo>();
		int size = 0;
		if (info != null
			&& info.data != null
			&& info.data.block_info != null
			&& info.data.block_info.isEmpty() == false
			&& downInfo != null)
		{
			tempInfo = new DownloadGetMeta().doDownloadGetMeta(this.downloadInfo.downloadInfo);
			if (tempInfo != null 
				&& tempInfo.errno != null
				&& tempInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)
				&& tempInfo.data != null
				&& tempInfo.data.block_info != null
				&& tempInfo.data.block_info.isEmpty() == false)
			{
				info.errno = tempInfo.errno;
				info.errmsg = tempInfo.errmsg;
				size = tempInfo.data.block_info.size();
				BlockInfo block = null;
				for (int i = 0; i < size; i++)
				{
					block = tempInfo.data.block_info.get(i);
					if (block != null
						&& block.bidx != null
						&& block.bidx.equals("") == false
						&& block.bhash != null
						&& block.bhash.equals("") == false
						&& block.dt != null
						&& block.dt.equals("") == false)
					{
						// Fresh blocks keyed by bhash; with duplicate hashes the later block wins.
						cache.put(block.bhash, block);
					}
				}
				size = info.data.block_info.size();
				for (int i = 0; i < size; i++)
				{
					BlockInfo temp = null;
					block = info.data.block_info.get(i);
					if (block != null
						&& block.bidx != null
						&& block.bidx.equals("") == false
						&& block.bhash != null
						&& block.bhash.equals("") == false)
					{
						temp = cache.get(block.bhash);
						if (temp != null
							&& temp.bidx != null
							&& temp.bidx.equals("") == false
							&& temp.bhash != null
							&& temp.bhash.equals("") == false
							&& temp.dt != null
							&& temp.dt.equals("") == false)
						{
							if (block.bidx.equals(temp.bidx)
								&& block.bhash.equals(temp.bhash))
							{
								block.dt = temp.dt;
								info.data.block_info.set(i, block);
							}
						}
					}
						
				}
				
			}
			else
			{
				info = tempInfo;
			}
		}
		return info;
	}
	
	//获取即将要下载数据的总大小
	private long getDownMetaSize(final DownloadGetMetaInfo metaInfo)
	{
		// Sums bsize over the listed blocks, skipping nulls; a null or empty list gives 0.
		long leftSize =  0;
		if (metaInfo != null
			&& metaInfo.data != null
			&& metaInfo.data.block_info != null
			&& metaInfo.data.block_info.isEmpty() == false)
		{
			BlockInfo block = null;
			for (int i = 0, size = metaInfo.data.block_info.size(); i < size; i++)
			{
				block = metaInfo.data.block_info.get(i);
				if (block != null)
				{
					leftSize += block.bsize;
				}
			}
		}
		return leftSize;
	}
	private boolean flushMetaObject(final BlockInfo blockInfo)
	{
		// Removes only the first block matching both bidx and bhash and returns whether one was
		// removed; the next flushCacheData persists the shorter list, which is what a resumed run
		// reads.
		boolean flag = false;
		if (blockInfo != null
			&& downloadMetaInfo != null
			&& downloadMetaInfo.data != null
			&& downloadMetaInfo.data.block_info != null)
		{
			int size = downloadMetaInfo.data.block_info.size();
			BlockInfo temp = null;
			for (int i = 0; i < size; i++)
			{
				temp = downloadMetaInfo.data.block_info.get(i);
				if (temp != null
					&& temp.bidx != null
					&& blockInfo.bidx != null
					&& temp.bidx.equals(blockInfo.bidx)
					&& temp.bhash != null
					&& blockInfo.bhash != null
					&& temp.bhash.equals(blockInfo.bhash))
				{
					downloadMetaInfo.data.block_info.remove(i);
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	//缓存信息数据
	private boolean flushCacheData()
	{
		// Called before blocks start and after each finished block, so the cache file is rewritten
		// once per block; returns the serializer's result, or false if it throws.
		boolean flag = false;
		try
		{
			if (cacheInfo == null)
			{
				cacheInfo = new DownloadCacheInfo();
			}
			cacheInfo.downloadInfo = downloadInfo;
			cacheInfo.downloadMetaInfo = downloadMetaInfo;
			flag = SerializeUtil.SerializeToFile(cacheInfo, downloadInfoFile);
		}
		catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
		}
		return flag;
	}
	//发送汇总消息
	private boolean sendTotalMessage(Message msg, boolean isDelay)
	{
		// Returns false and drops the message when the Handler or message is null; otherwise sends
		// it now or, when isDelay is true, 30 ms later.
		boolean flag = false;
		//发送页面的消息
		if (download_handler != null)
		{
			if (msg != null)
			{
				if (isDelay)
				{
					download_handler.sendMessageDelayed(msg, 30);
				}
				else
				{
					download_handler.sendMessage(msg);
				}
				flag = true;
			}
		}
		return flag;
	}
	private boolean sendTaskReqAction()
	{
		// Both counters move by 2 on every call, even after the task has been stopped.
		total_progress += 2;
		req_progress += 2;
		TransferStatus tStatu = new TransferStatus();
		tStatu.progress = total_progress;
		tStatu.actionType = TransferStatus.ActionType.DOWNLOAD_PROCESSING;
		tStatu.localFileName = localFileName;
		tStatu.remoteFileName = remoteFileName;
		tStatu.requestCode = requestCode;
		Message m = new Message();
		m.what = 0;
		m.obj = tStatu;
		return sendTotalMessage(m, false);
	}
}
