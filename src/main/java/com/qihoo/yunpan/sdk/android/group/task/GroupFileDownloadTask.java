/*
 * Downloads one group file to a local path block by block and reports progress, completion and
 * errors to a Handler as TransferStatus messages. run() resets state and fetches the group
 * download info. It then either resumes from a serialized cache file, when the file hash still
 * matches and the local file exists, or recreates the local file and fetches block metadata.
 * Finally it submits one DownloadBlockTask per block to a thread pool and blocks on controlRun.
 * Block tasks report through messageCallback, which shrinks the remaining size, drops the finished
 * block from the metadata and rewrites the cache. When the remaining size reaches zero it posts
 * completion, deletes the cache and releases run(). setIsRun(false), from a caller or after a
 * block error, shuts the pool down, stops the block tasks and also releases run().
 */
package com.qihoo.yunpan.sdk.android.group.task;

import android.os.Handler;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.action.DownloadGetMeta;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupSyncGetDownloadInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupDownloadFile;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupDownloadFileInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupFileDownloadCacheInfo;
import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.http.model.DownloadGetMetaInfo;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;
import com.qihoo.yunpan.sdk.android.task.DownloadBlockTask;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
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

/**群文件下载功能任务类，实现Runnable接口，可由调用方的线程或线程池执行*/
public final class GroupFileDownloadTask implements Runnable {
	
	/**构造函数*/
	public GroupFileDownloadTask(String localFileName,String gcid,String gid,String remoteFileName,Handler download_handler)
	{
		this.localFileName = localFileName;
		this.gcid = gcid;
		this.gid = gid;
		this.remoteFileName = remoteFileName;
		this.download_handler = download_handler;
		// Field initializers run before this body, so requestCode still holds its initial value
		// here. The cache path is fixed now, so a request code set later through setRequestCode
		// does not change which cache file is used.
		downloadInfoFile =  YunpanSDKConstants.getAppFilesDirPath()+getDownloadCacheName()+".gbin";
	}
	
	/**消息前缀，用在{@link #download_handler download_handler}对象发送Message消息中*/
	public String getRequestCode() 
	{
		return requestCode;
	}
	/**设置消息前缀，用在{@link #download_handler download_handler}对象发送Message消息中
	 * <br>若为NULL，不会修改前缀操作*/	
	public void setRequestCode(String requestCode) 
	{
		// A null argument is ignored, so the prefix can never become null in sent messages.
		if(requestCode != null){
			this.requestCode = requestCode;
		}
	}
	
	/**获取本地存放文件的路径+文件名*/
	public String getLocalFileName() {
		return localFileName;
	}
	/**获取远端存放文件的文件名称*/
	public String getRemoteFileName() {
		return remoteFileName;
	}
	
	
	/**获取下载数据时发送进度消息的最小步长*/
	public int getProgressStep() {
		return progressStep;
	}
	/**设置下载数据时发送进度消息的最小步长
	 * <br>小于1时取0，大于19时取19，其余取值为传入值减1*/	
	public void setProgressStep(int progressStep) {
		// The stored value is compared as total_progress + progressStep in messageCallback, so a
		// message goes out only when progress rises by more than the stored step. For example,
		// passing 5 stores 4, and a message needs a rise of at least 5 points.
		if(progressStep < 1)
		{
			this.progressStep = 0;
		}
		else if(progressStep > 19)
		{
			this.progressStep = 19;
		}
		else
		{
			this.progressStep = progressStep - 1;
		}
	}	
	/**线程池优先级*/
	public int getThreadPriority() {
		return threadPriority;
	}
	/**设置线程池优先级*/
	public void setThreadPriority(int threadPriority) {
		this.threadPriority = threadPriority;
	}	
	
	/**下载线程数*/
	public int getDownloadThreadNum() {
		return downloadThreadNum;
	}
	/**设置下载线程数，范围1～5*/
	public void setDownloadThreadNum(int downloadThreadNum) {
		// The value is read only when initThreadPool builds a new pool, which happens only while
		// downloadDataService is null.
		if(downloadThreadNum < YunpanSDKConfig.THREAD_MIN)
		{
			this.downloadThreadNum = YunpanSDKConfig.THREAD_MIN;
		}
		else if(downloadThreadNum > YunpanSDKConfig.THREAD_MAX)
		{
			this.downloadThreadNum = YunpanSDKConfig.THREAD_MAX;
		}
		else
		{
			this.downloadThreadNum = downloadThreadNum;
		}
	}
	
	private String localFileName = "";//本地存放文件的路径+文件名
	private String gcid = "";//同步GCID
	private String gid = "";//群ID
	private String remoteFileName = "";//远端存放文件目录的文件名 路径
	private String requestCode = "";//消息前缀，用在 download_handler 对象发送Message消息中
	private Handler download_handler = null;//接收此下载任务各个事件消息的Handler
	private ExecutorService downloadDataService = null;
	private int downloadThreadNum = 1;
	private AtomicBoolean isRun = new AtomicBoolean(true);//用于使用外部线程取消处理过程
	private AtomicBoolean controlRun = new AtomicBoolean(true);//用于控制文件块阻塞时，使线程等待不返回
	private int progressStep = 4;//下载数据时发送进度消息的最小步长，范围0～19
	private int downloadData_progress = 0;//下载数据进度，最大为90
	private int total_progress = 0;//总进度，最大为99，为req_progress + downloadData_progress
	private int req_progress = 0;//请求数据的进度
	private long down_left_size = 0;//未完成下载的数据块大小，若值为0,表共完成所有下载
	private long down_total_size = 0;//记录下载总大小
	private int threadPriority = 1;
	private Hashtable<String, DownloadBlockTask> downTaskList = null;//以bhash为索引存放DownloadBlockTask对象
	
	/**
	 * Path of the serialized GroupFileDownloadCacheInfo used to resume: the app files directory
	 * plus an MD5 name with a .gbin suffix.
	 */
	private String  downloadInfoFile = "";
	
	/**下载块任务的消息回调*/
	private IYunpanMessage messageCallback = new IYunpanMessage(){
		@Override
		public synchronized void onNewMessage(YunpanSDKMessage msg) {
			if(msg != null){
				// A message with what 0 carries a finished BlockInfo, and -1 carries a
				// TransferStatus describing a failed block.
				switch(msg.what){
				case 0:
					BlockInfo blockinfo = (BlockInfo)msg.message;
					if(blockinfo != null)
					{	
						// The size is subtracted before the metadata and cache are rewritten, so
						// the cache written next no longer lists this block and a later resume
						// skips it.
						down_left_size -= blockinfo.bsize;
						//修改数据后更新内存对象和文件缓存
						flushMetaObject(blockinfo);
						flushCacheData();
						//从任务列表中移除该对象
						if(downTaskList != null)
						{
							downTaskList.remove(blockinfo.bhash);
						}
						//比较判断更新对象是否均已更新完成
						if(down_left_size <= 0){
							completeDownload();
						}
						//进度增加超过步长时发送数据传输进度消息
						else
						{
							if(down_total_size > 0){
								// Data progress is scaled to 0..90. For example, total 1000 and
								// left 250 gives (750 / 1000) * 90 = 67.
								downloadData_progress = (int)((double)(down_total_size - down_left_size) / down_total_size * 90);
							}else{
								downloadData_progress = 90;
							}
							// req_progress is normally 4 after the two request steps, so a total
							// of 71 is sent only if the last sent total was below 71 minus the
							// step.
							if(req_progress + downloadData_progress > total_progress + progressStep){
								total_progress = req_progress + downloadData_progress;
								// Capped at 99 so that 100 is only ever sent by completeDownload.
								if(total_progress > 99){
									total_progress = 99;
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
							    sendTotalMessage(m,false);	
							}
						}
					}
					break;
				case -1:
					//下载块出错时停止任务，并发送异常消息
					setIsRun(false);
					TransferStatus statu = (TransferStatus)msg.message;
					if(statu != null)
					{
						statu.localFileName = localFileName;
						statu.remoteFileName = remoteFileName;
						statu.requestCode = requestCode;					
						TransferStatus.sendExceptionMessage(download_handler,statu);
					}
					controlRunNotify();//在线程池阻塞情况，需要返回并退出
					break;
				default:
				break;
				}	
			}	
		}
	};
	/**等待下载块执行结束的阻塞消息*/
	private void controlRunWait()
	{
		synchronized (controlRun) {
			try {
				// Waits until controlRunNotify has cleared controlRun, even if it came first; an
				// interrupt is only printed, after which run() goes on and returns.
				while(controlRun.get()){
					controlRun.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**运行结束执行通知*/
	private void controlRunNotify()
	{
		synchronized (controlRun) {
			try {
				// Clearing the flag before notify lets a later controlRunWait return at once
				// instead of blocking.
				controlRun.set(false);
				controlRun.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	/**完成文件下载所有块，发送数据*/
	private void completeDownload() {
		// Reached from messageCallback when no bytes remain, and from run() for a zero-size file.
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
	    // Completion is posted with a 30 ms delay, while progress messages are sent at once.
	    sendTotalMessage(m,true);
	    //删除缓存
	    (new File(downloadInfoFile)).delete();
		// Shuts the pool down and wakes run() so it can return.
		setIsRun(false);
		controlRunNotify();
	}
	
	private boolean checkData = false;
	
	/**是否验证数据块正确性*/
	public boolean isCheckData() {
		return checkData;
	}
	
	/**设置是否验证数据块正确性*/
	public void setCheckData(boolean checkData) {
		this.checkData = checkData;
	}
	
	/**可供外部结束线程池的控制变量*/
	public boolean getIsRun() {
		return isRun.get();
	}

	/**
	 * Turning the flag off shuts the pool down and drops it, so the next initValues creates a new
	 * one, and wakes run(); turning it on only sets the flag.
	 */
	public void setIsRun(boolean isRun) {
		// Locking on the flag object keeps a stop from interleaving with another setIsRun call.
		// The pool is shut down and set to null inside the same lock.
		synchronized (this.isRun) {
			try {
				this.isRun.set(isRun);
				if(getIsRun() == false)
				{
					if(downloadDataService != null)
					{
						downloadDataService.shutdownNow();
						downloadDataService = null;
					}
					// Also clears downTaskList, so completions that arrive later find nothing to
					// remove.
					stopDownTask();
					controlRunNotify();
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	private void stopDownTask()
	{
		// Each registered block task is asked to stop, and then the map is emptied.
		if(downTaskList != null && downTaskList.entrySet() != null && downTaskList.entrySet().iterator() != null){
			Iterator<Map.Entry<String,DownloadBlockTask>> iterator = downTaskList.entrySet().iterator();
		    while(iterator.hasNext()){
		    	Map.Entry<String,DownloadBlockTask> entry = iterator.next(); 
		    	if(entry != null){
		    		DownloadBlockTask value = entry.getValue();
		    		if(value != null){
		    			value.setIsRun(false);
		    		}
		           }
		       }
			downTaskList.clear();
		}
	}
	
	private String getDownloadCacheName(){
		// The same local name, group id, remote name and request code always map to the same cache
		// file, which is what makes resuming possible.
		return MD5Util.getMD5code(localFileName+gid+remoteFileName+requestCode);
	}
	
	public GroupDownloadFileInfo downloadInfo = null;//下载文件的对象信息
	public DownloadGetMetaInfo downloadMetaInfo = null;//下载文件的元素数据对象信息
	private GroupFileDownloadCacheInfo cacheInfo = new GroupFileDownloadCacheInfo();//下载缓存信息
	
	private void initValues()
	{
		if(downTaskList == null){
			// The map is created once and kept across runs, while every counter below is reset for
			// each run.
			downTaskList = new Hashtable<String, DownloadBlockTask>(); 
		}		
		downloadInfo = null;
		downloadMetaInfo = null;
		cacheInfo = new GroupFileDownloadCacheInfo();
		downloadData_progress = 0;
		total_progress = 0;
		req_progress = 0;
		down_left_size = 0;
		down_total_size = 0;
		// The flag is set before any wait, otherwise controlRunWait would return immediately after
		// a previous run had cleared it.
		controlRun.set(true);
		// The pool is created before isRun is set to true, so a pool dropped by an earlier stop is
		// rebuilt.
		initThreadPool();
		setIsRun(true);
	}	
	
	private boolean initThreadPool(){
		boolean flag = false;
		try {		
			if(downloadDataService == null){
				// If creation throws, downloadDataService stays null. run() then submits no block
				// tasks and returns without waiting.
				downloadDataService = (new ThreadUtil()).getThreadPool(downloadThreadNum, threadPriority);
			}
			flag = true;
		} catch (OutOfMemoryError e) {
			flag = false;
		} catch (Exception e){
			flag = false;
		}
		return flag;
	}
	
	@Override
	public void run()
	{
		try {
			initValues();
			// The first request step raises total and request progress by 2.
			downloadInfo = (new GroupSyncGetDownloadInfo()).getGroupDownloadFileInfo(gcid, gid, remoteFileName);
			sendTaskReqAction();
			//判断文件和目录基本信息解析类的数据是否有错误
			if(downloadInfo != null && downloadInfo.errno != null && downloadInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) && getIsRun()){
				if(downloadInfo.downloadFile != null && downloadInfo.downloadFile.fhash != null){
					File file = new File(localFileName);
					down_total_size = downloadInfo.downloadFile.fsize;
					down_left_size = down_total_size;
					//读取缓存信息，当hash相同且文件存在，都相等时表明可继续上次下载任务，若有一个不符合，即重新下载,若不存在，也要删除再下载
					cacheInfo = (GroupFileDownloadCacheInfo)SerializeUtil.FileToObject(downloadInfoFile);
					if(cacheInfo != null && cacheInfo.downloadInfo != null && cacheInfo.downloadInfo.downloadFile != null && cacheInfo.downloadInfo.downloadFile.fhash != null ){
						if(cacheInfo.downloadInfo.downloadFile.fhash.equals(downloadInfo.downloadFile.fhash) && cacheInfo.downloadMetaInfo != null){
							if(file.exists() == true)
							{								
								downloadMetaInfo = cacheInfo.downloadMetaInfo;
								//刷新元数据信息
								downloadMetaInfo = flushMetaInfo(downloadMetaInfo,downloadInfo.downloadFile);
							}
							else
							{
								downloadMetaInfo = null;
							}
						}
						else{
							downloadMetaInfo = null;
						}
					}
					//判断更新是否需要重新下载
					if(downloadMetaInfo == null){
						try
						{
							if(file.exists() == true){
								file.delete();
							}
							else{
								if(file.getParentFile().exists() == false){
									file.getParentFile().mkdirs();
								}
							}
							file.createNewFile();
						}catch (Exception e) {
							SDKLogUtil.writeLog(e);
							e.printStackTrace();	
							TransferStatus statu = new TransferStatus();
							statu.localFileName = localFileName;
							statu.remoteFileName = remoteFileName;
							statu.requestCode = requestCode;
							statu.errno = YunpanSDKConfig.ERROR_DOWNLOAD_INFO;
							TransferStatus.sendExceptionMessage(download_handler,statu);	
							return;
						}
						//防止出现0字节的文件，直接生成该文件，不发任务查询元数据信息
						if(down_total_size <= 0){
							completeDownload();
							return ;
						}
						downloadMetaInfo = (new DownloadGetMeta()).doDownloadGetMeta(downloadInfo.downloadFile);
					}					
					//发送一次请求进度
					sendTaskReqAction();
					if(downloadMetaInfo != null && downloadMetaInfo.errno != null && downloadMetaInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) && 
					   downloadMetaInfo.data != null && downloadMetaInfo.data.block_info != null && downloadMetaInfo.data.block_info.isEmpty() == false 
					   && getIsRun())
					{
						//保存当前数据块信息到缓存文件，再为每个数据块建立下载任务
						flushCacheData();
						// Only the blocks still listed are counted. For example, total 1000 with
						// cached blocks summing 400 gives left 400, so the first data progress is
						// computed from at least 600 done.
						down_left_size = getDownMetaSize(downloadMetaInfo);
						boolean flag = false;
						// Walks a copy: finished blocks leave the list itself (flushMetaObject).
						for(BlockInfo info : new ArrayList<BlockInfo>(downloadMetaInfo.data.block_info))
						{
							if(info != null){
								DownloadBlockTask downTask = new DownloadBlockTask(remoteFileName,localFileName,YunpanSDKConstants.getDownloadUrl(downloadInfo.downloadFile),info,null);
								downTask.setMessageCallback(messageCallback);
								downTask.setCheckData(checkData);
								if(downloadDataService != null){
									if(getIsRun()){
										// The task is registered before execute, so a very fast
										// completion can already find and remove it.
										downTaskList.put(info.bhash, downTask);
										downloadDataService.execute(downTask);	
										flag = true;
									}
									else{
										// Once stopped, no further blocks are submitted.
										break;
									}
								}		
							}
						}							
						//阻塞线程，直到所有块下载完成或任务被中断
						if(flag){
							controlRunWait();
						}
					}
					else
					{
						TransferStatus statu = new TransferStatus();
						statu.localFileName = localFileName;
						statu.remoteFileName = remoteFileName;
						statu.requestCode = requestCode;
						// The server's own errno is passed on when it reported a failure, and
						// ERROR_DOWNLOAD_INFO is used when there was no usable answer.
						if(downloadMetaInfo != null && downloadMetaInfo.errno != null && !downloadMetaInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)) {
							statu.errno = downloadMetaInfo.errno;
						}else {
							statu.errno = YunpanSDKConfig.ERROR_DOWNLOAD_INFO;
						}
						TransferStatus.sendExceptionMessage(download_handler,statu);						
					}			
				}
				else
				{
					TransferStatus statu = new TransferStatus();
					statu.localFileName = localFileName;
					statu.remoteFileName = remoteFileName;
					statu.requestCode = requestCode;				
					// Download info succeeded but has no file record or hash.
					statu.errno = YunpanSDKConfig.ERROR_FILE_NOEXIST;
					TransferStatus.sendExceptionMessage(download_handler,statu);						
				}
			}
			else
			{
				TransferStatus statu = new TransferStatus();
				statu.localFileName = localFileName;
				statu.remoteFileName = remoteFileName;
				statu.requestCode = requestCode;
				// As with metadata, the server's own errno is used for a reported failure, and
				// ERROR_DOWNLOAD_INFO otherwise.
				if(downloadInfo != null && downloadInfo.errno != null && !downloadInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)) {
					statu.errno = downloadInfo.errno;
				}else {
					statu.errno = YunpanSDKConfig.ERROR_DOWNLOAD_INFO;
				}
				TransferStatus.sendExceptionMessage(download_handler,statu);						
			}
		} catch (OutOfMemoryError e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			TransferStatus statu = new TransferStatus();
			statu.localFileName = localFileName;
			statu.remoteFileName = remoteFileName;
			statu.requestCode = requestCode;
			statu.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			TransferStatus.sendExceptionMessage(download_handler,statu);	
		} catch (Exception e){
			SDKLogUtil.writeLog(e);
			e.printStackTrace();		
			TransferStatus statu = new TransferStatus();
			statu.localFileName = localFileName;
			statu.remoteFileName = remoteFileName;
			statu.requestCode = requestCode;			
			statu.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			TransferStatus.sendExceptionMessage(download_handler,statu);	
		}
	}
	
	/**对比更新元素信息*/
	private DownloadGetMetaInfo flushMetaInfo(DownloadGetMetaInfo src,GroupDownloadFile downInfo){
		DownloadGetMetaInfo info = src;
		DownloadGetMetaInfo tempInfo = null;
		Hashtable<String,BlockInfo> _hash_blockinfos = new Hashtable<String,BlockInfo>(); //索引最新的块信息
		int size = 0;
		//参数判断有效性
		if(src == null || src.data == null || src.data.block_info == null || src.data.block_info.isEmpty() || downInfo == null){
			return info;
		}
		//首先查询最新元数据信息，获取到后才能继续查询原缓存结构体前后不一致的变化
		tempInfo = (new DownloadGetMeta()).doDownloadGetMeta(downloadInfo.downloadFile);
		if(tempInfo == null || tempInfo.errno == null || tempInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) == false || tempInfo.data == null || tempInfo.data.block_info == null || tempInfo.data.block_info.isEmpty()){
			return tempInfo;//返回查询结果
		}
		// The fresh errno is copied so the caller's success check passes for the merged result.
		info.errno = tempInfo.errno;
		info.errmsg = tempInfo.errmsg;
		//开始构造最新元数据信息的索引散列
		size = tempInfo.data.block_info.size();
		for(int i=0;i<size;i++){
			BlockInfo temp = tempInfo.data.block_info.get(i);
			// Fresh blocks are indexed by bhash, and entries missing bidx, bhash or dt are
			// skipped.
			if(temp != null && temp.bidx != null && temp.bidx.equals("") == false && temp.bhash != null && temp.bhash.equals("") == false && temp.dt != null && temp.dt.equals("") == false){
				_hash_blockinfos.put(temp.bhash, temp);
			}
		}
		//构造原信息更新
		size = info.data.block_info.size();
		for(int i=0;i<size;i++){
			BlockInfo cur_temp = null;
			BlockInfo temp = info.data.block_info.get(i);
			if(temp == null || temp.bidx == null || temp.bidx.equals("") || temp.bhash == null || temp.bhash.equals("")){
				continue;
			}
			cur_temp = _hash_blockinfos.get(temp.bhash);
			// dt is copied only when a cached block's bidx and bhash both match a fresh entry.
			// Unmatched cached blocks keep their old values.
			if(cur_temp != null && cur_temp.bidx != null && cur_temp.bidx.equals("") == false && cur_temp.bhash != null && cur_temp.bhash.equals("") == false && cur_temp.dt != null && cur_temp.dt.equals("") == false && temp.bidx.equals(cur_temp.bidx) && temp.bhash.equals(cur_temp.bhash)){
				temp.dt = cur_temp.dt;
				info.data.block_info.set(i, temp);//内容覆盖
			}
		}
		return info;
	}
	
	/**获取未下载的数据块的总大小(单位bytes)*/
	private long getDownMetaSize(DownloadGetMetaInfo metaInfo){
		// Null blocks are skipped, and an empty or null list gives 0.
		long leftSize = 0;
		if(metaInfo != null && metaInfo.data != null && metaInfo.data.block_info != null && metaInfo.data.block_info.isEmpty() == false){
			int size = metaInfo.data.block_info.size();
			for(int i=0;i<size;i++){
				BlockInfo block = metaInfo.data.block_info.get(i);
				if(block != null){
					leftSize += block.bsize;
				}
			}
		}
		return leftSize;
	}	
	
	/**从元素数据集合中把完成的对象从列表中删除*/
	private boolean flushMetaObject(BlockInfo block){
		boolean flag = false;
		if(block != null && downloadMetaInfo != null && downloadMetaInfo.data != null && downloadMetaInfo.data.block_info != null){
			int size = downloadMetaInfo.data.block_info.size();
			for(int i=0;i<size;i++){
				BlockInfo temp = downloadMetaInfo.data.block_info.get(i);
				if(temp != null && temp.bidx != null && block.bidx != null && temp.bidx.equals(block.bidx) && 
						temp.bhash != null && block.bhash != null && temp.bhash.equals(block.bhash) ){
					downloadMetaInfo.data.block_info.remove(i);
					flag = true;
					break;
				}
			}			
		}
		return flag;
	}	
	
	/**数据更新到本地磁盘缓存*/
	private boolean flushCacheData()
	{
		boolean flag = false;
		try {
			// cacheInfo can be null here after a run() read found no cache, so a new holder is
			// made.
			if(cacheInfo == null){
				cacheInfo = new GroupFileDownloadCacheInfo();
			}
			cacheInfo.downloadInfo = downloadInfo;
			cacheInfo.downloadMetaInfo = downloadMetaInfo;
			// Called once before the blocks start and again after each finished block, so the file
			// always lists the blocks still to fetch.
			flag = SerializeUtil.SerializeToFile(cacheInfo, downloadInfoFile);
		} catch (Exception e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
		}		
		return flag;
	}
	
	/**传输消息*/
	private boolean sendTotalMessage(Message msg,boolean isDelay)
	{
		boolean flag = false;
		// Without a handler the message is dropped and false is returned.
		if(download_handler != null && msg != null){
			if(isDelay){
				download_handler.sendMessageDelayed(msg, 30);
			}
			else{
				download_handler.sendMessage(msg);
			}			
			flag = true;
		}
		return flag;
	}
	
	/**传输数据连接任务消息，总进度值改变*/
	private boolean sendTaskReqAction(){
		// Each call adds 2 to both the total and the request share. After the two calls in run(),
		// both are 4.
		int add_progress = 2;
		total_progress += add_progress;
		req_progress += add_progress;
		TransferStatus tStatu = new TransferStatus();
		tStatu.progress = total_progress;
		tStatu.actionType = TransferStatus.ActionType.DOWNLOAD_PROCESSING;
		tStatu.localFileName = localFileName;
		tStatu.remoteFileName = remoteFileName;
		tStatu.requestCode = requestCode;
	    Message m = new Message();
	    m.what = 0;
	    m.obj = tStatu;		
		return sendTotalMessage(m,false);
	}	
	
}
