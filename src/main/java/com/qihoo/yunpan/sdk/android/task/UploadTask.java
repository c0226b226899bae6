/*
 * Uploads one local file to a remote path in stages and reports progress, failures and completion
 * as TransferStatus objects posted to an Android Handler. run() hashes the file with
 * BuildRequestUploadAction and asks the server for an upload address. It then either finishes at
 * once, adds the file by token, or requests a block list and submits each block the server does
 * not already hold to a thread pool of UploadBlockTask. Block callbacks count down the bytes left,
 * and when none remain AddFileV2Thread commits the upload and, if needed, adds the file; meanwhile
 * run() blocks on controlRun until the commit thread, a failure callback or a stop wakes it. isRun
 * is the shared stop flag: once it is false, callbacks drop further messages and outstanding work
 * is shut down.
 */
package com.qihoo.yunpan.sdk.android.task;

import android.os.Handler;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.action.SyncAddFile;
import com.qihoo.yunpan.sdk.android.http.action.SyncGetAddr;
import com.qihoo.yunpan.sdk.android.http.action.UploadCommit;
import com.qihoo.yunpan.sdk.android.http.action.UploadRequest;
import com.qihoo.yunpan.sdk.android.http.model.SyncAddFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetAddrInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlock;
import com.qihoo.yunpan.sdk.android.http.model.UploadCommitInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadRequestInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.RequestUploadInfo;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;
import com.qihoo.yunpan.sdk.android.task.TransferStatus.ActionType;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;
import com.qihoo.yunpan.sdk.android.util.ThreadUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UploadTask implements Runnable {
    private String localFileName = "";
    private String remoteFileName = "";
    private String requestCode = "";
	private Handler upload_handler = null;
	private ExecutorService uploadDataService = null;
	private int uploadThreadNum = 1;
	/**
	 * Minimum rise in reported percentage before a hash or data progress update is posted;
	 * setProgressStep stores the given value minus one, so the default 4 matches
	 * setProgressStep(5).
	 */
	private int progressStep = 4;
	/**
	 * Progress is split into a 35-point hash phase, a 55-point data phase and 2 points per server
	 * request (req_progress); total_progress is the last value posted to the handler.
	 */
	private int filehash_progress = 0;
	private int uploadData_progress = 0;
	private int total_progress = 0;
	private int req_progress = 0;
	/**
	 * Bytes still to be confirmed by block callbacks. run() first sets both counts to the local
	 * file length, then resets the left count to the sum of the blocks the server asks for.
	 */
	private long upload_left_size = 0;
	private long upload_total_size = 0;
	/**
	 * Stop flag shared by run(), the callbacks and the commit thread; it is also the lock used by
	 * setIsRun.
	 */
	private AtomicBoolean isRun = new AtomicBoolean(true);
	/**
	 * True while run() should keep waiting; cleared by controlRunNotify and set back to true by
	 * initValues.
	 */
	private AtomicBoolean controlRun = new AtomicBoolean(true);
	private int threadPriority = 1;
	/**
	 * Block tasks in flight, keyed by block hash so a stop can reach them; each finished block
	 * removes its own entry.
	 */
	private Hashtable<String, UploadBlockTask> uploadTaskList = null;
	private boolean isCheckConflict = false;
	
	public boolean isCheckConflict() {
		return isCheckConflict;
	}

	public int getTotal_progress() {
		return total_progress;
	}

	public void setCheckConflict(boolean isCheckConflict) {
		this.isCheckConflict = isCheckConflict;
	}

	public int getProgressStep() {
		return progressStep;
	}

	/**
	 * Clamps to 1..20 and stores one less, e.g. 0 gives 0, 5 gives 4 and 30 gives 19; a stored 0
	 * lets every rise of at least one point be posted.
	 */
	public void setProgressStep(int progressStep) {
		if (progressStep < 1) {
			this.progressStep = 0;
		} else if (progressStep > 19) {
			this.progressStep = 19;
		} else {
			this.progressStep = progressStep - 1;
		}
	}

	public String getLocalFileName() {
		return localFileName;
	}
	
	public String getRemoteFileName() {
		return remoteFileName;
	}
	
	public String getRequestCode() {
		return requestCode;
	}
	/**
	 * A null code is ignored, leaving the previous one on every later status.
	 */
	public void setRequestCode(String requestCode) {
		if (requestCode != null) {
			this.requestCode = requestCode;
		}
	}

	public int getThreadPriority() {
		return threadPriority;
	}

	public void setThreadPriority(int threadPriority) {
		this.threadPriority = threadPriority;
	}

	/**
	 * Receives hash progress from BuildRequestUploadAction and maps it onto the first 35 points of
	 * the total.
	 */
	private IYunpanMessage buildFileHashMessage = new IYunpanMessage() {
		
		@Override
		public void onNewMessage(YunpanSDKMessage message) {
			if(message != null && getIsRun() == true) {
				TransferStatus statu = (TransferStatus)message.message;
				if(statu != null) {
					switch(message.what) {
						// A hash failure stops the task, which also wakes run(), and forwards the
						// status with this task's names; later messages are dropped because isRun
						// is now false.
						case -1:
							setIsRun(false);
							statu.localFileName = localFileName;
							statu.remoteFileName = remoteFileName;
							statu.requestCode = requestCode;
							TransferStatus.sendExceptionMessage(upload_handler, statu);
							controlRunNotify();
							break;
						case 0:
							if(statu.actionType == ActionType.UPLOAD_FILE_HASH) {
								// Finished hashing pins the total at 35 and reports the
								// UPLOAD_PROCESSING stage.
								if(statu.progress >= 100) {
									total_progress = 35;
									if(total_progress > 99) {
										total_progress = 99;
									}
									statu.progress = total_progress;
									statu.actionType = ActionType.UPLOAD_PROCESSING;
									statu.localFileName = localFileName;
									statu.remoteFileName = remoteFileName;
									statu.requestCode = requestCode;
									Message m = new Message();
									m.what = 0;
									m.obj = statu;
									sendTotalMessage(m, false);
								} else if(statu.progress > filehash_progress) {
									filehash_progress = statu.progress;
									int hashTotal = (int)(filehash_progress * 0.35);
									if(hashTotal > (total_progress + progressStep)) {
										total_progress = hashTotal;
										if(total_progress > 99) {
											total_progress = 99;
										}
										statu.progress = total_progress;
										statu.actionType = ActionType.UPLOAD_FILE_HASH;
										statu.localFileName = localFileName;
										statu.remoteFileName = remoteFileName;
										statu.requestCode = requestCode;
										Message m = new Message();
										m.what = 0;
										m.obj = statu;
										sendTotalMessage(m, false);
									}
								}
							}
							break;
						default:
							break;
					}
				}
			}
		}
	};
	
	/**
	 * Blocks the run() thread until controlRunNotify() is called by a failure callback, a stop or
	 * AddFileV2Thread, or returns at once if that came first. initValues sets controlRun again.
	 */
	private void controlRunWait() {
		synchronized (controlRun) {
            try {
            	while(controlRun.get()) {
            		controlRun.wait();
            	}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Clears controlRun inside the same lock that controlRunWait checks, so a notify that arrives
	 * before run() starts waiting still lets it pass.
	 */
	private void controlRunNotify() {
		synchronized (controlRun) {
            try{
            	controlRun.set(false);
            	controlRun.notify();
            } catch (Exception e) {
        		e.printStackTrace();
        	}
        }
	}
	
	/**
	 * Receives per-block results from UploadBlockTask pool threads and synthetic ones from run();
	 * synchronized on this callback object, so byte counting and progress posting happen one block
	 * at a time.
	 */
	private IYunpanMessage uploadYunpanMessage = new IYunpanMessage() {
		
		@Override
		public synchronized void onNewMessage(YunpanSDKMessage message) {
			if(message != null && getIsRun() == true) {
				switch(message.what) {
					// The first block failure stops the whole upload, which shuts the pool and
					// signals the other block tasks; any later failure is ignored by the isRun
					// check above.
					case -1:
						setIsRun(false);
						TransferStatus statu = (TransferStatus)message.message;
						if(statu != null) {
							statu.localFileName = localFileName;
							statu.remoteFileName = remoteFileName;
							statu.requestCode = requestCode;
							TransferStatus.sendExceptionMessage(upload_handler, statu);
						}
						controlRunNotify();
						break;
					case 0:
						UploadBlock block = (UploadBlock)message.message;
						if(block != null) {
							// Blocks already held by the server, reported from run(), also pass
							// through here and are subtracted the same way as uploaded ones.
							upload_left_size -= block.bsize;
							if(uploadTaskList != null) {
								uploadTaskList.remove(block.bhash);
							}
							// All bytes are accounted for: post the data phase as complete and
							// start the commit on its own thread, leaving this pool thread free.
							if(upload_left_size <= 0) {

								uploadData_progress = 55;
								total_progress = uploadData_progress + 35 + req_progress;
								TransferStatus tStatu = new TransferStatus();
								tStatu.progress = total_progress;
								tStatu.actionType = ActionType.UPLOAD_PROCESSING;
								tStatu.localFileName = localFileName;
								tStatu.remoteFileName = remoteFileName;
								tStatu.requestCode = requestCode;
								Message m = new Message();
								m.what = 0;
								m.obj = tStatu;
								sendTotalMessage(m, false);
								new AddFileV2Thread().start();
							} else {
								if(upload_total_size > 0) {
									// Example: 1000 bytes in total with 400 left gives (600 /
									// 1000) * 55 = 33; with req_progress 4 the candidate is 72,
									// posted only if it beats total_progress + progressStep.
									uploadData_progress = (int)(((double)(upload_total_size - upload_left_size) / upload_total_size) * 55);
								} else {
									// A zero total counts the data phase as finished.
									uploadData_progress = 55;
								}
								if(uploadData_progress + 35 + req_progress > (total_progress + progressStep)) {
									total_progress = uploadData_progress + 35 + req_progress;
									TransferStatus tStatu = new TransferStatus();
									if(total_progress > 99) {
										total_progress = 99;
									}
									tStatu.progress = total_progress;
									tStatu.actionType = ActionType.UPLOAD_TRANSFER_DATA;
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
					default:
						break;
				}
			}
		}
	};
	
	public boolean getIsRun() {
		return isRun.get();
	}

	/**
	 * Stopping also stops the hash builder, shuts down the block pool, signals every queued
	 * block task and wakes run(). The lock on isRun serialises concurrent stop requests.
	 */
	public void setIsRun(boolean isRun) {
		synchronized (this.isRun) {
			try{
				this.isRun.set(isRun);
				// The hash builder exists only after run() creates it; passing the flag on lets
				// hashing stop early.
				if(buildRequest != null) {
					buildRequest.setIsRun(isRun);
				}
				if(getIsRun() == false) {
					if(uploadDataService != null) {
						// shutdownNow interrupts running block tasks and drops queued ones;
						// clearing the field makes the next initValues build a fresh pool.
						uploadDataService.shutdownNow();
						uploadDataService = null;
					}
					stopUploadTask();
					controlRunNotify();
				}
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
        	}catch (Exception e) {
        		e.printStackTrace();
        	}
		}
	}

	/**
	 * Tells every registered block task to stop, then empties the table; the table object itself
	 * is kept for reuse.
	 */
	private void stopUploadTask() {
		if(uploadTaskList == null || uploadTaskList.entrySet() == null || uploadTaskList.entrySet().iterator() == null) {
			return;
		}
		UploadBlockTask task = null;
		Map.Entry<String, UploadBlockTask> entry = null;
		Iterator<Map.Entry<String, UploadBlockTask>> iterator = uploadTaskList.entrySet().iterator();
		while(iterator.hasNext()) {
			entry = iterator.next();
			if(entry != null) {
				task = entry.getValue();
				if(task != null) {
					task.setIsRun(false);
				}
			}
		}
		uploadTaskList.clear();
	}
	
	public int getUploadThreadNum() {
		return uploadThreadNum;
	}

	/**
	 * Clamped to the configured THREAD_MIN..THREAD_MAX range; it takes effect only when
	 * initThreadPool next builds a pool.
	 */
	public void setUploadThreadNum(int uploadThreadNum) {
		if(uploadThreadNum < YunpanSDKConfig.THREAD_MIN) {
			this.uploadThreadNum = YunpanSDKConfig.THREAD_MIN;
		} else if(uploadThreadNum > YunpanSDKConfig.THREAD_MAX) {
			this.uploadThreadNum = YunpanSDKConfig.THREAD_MAX;
		} else {
			this.uploadThreadNum = uploadThreadNum;
		}
	}

	/**
	 * Starts with isRun and controlRun true and no pool; run() does all other setup.
	 */
	public UploadTask(String localFileName, String remoteFileName, Handler upload_handler) {
		this.localFileName = localFileName;
		this.remoteFileName = remoteFileName;
		this.upload_handler = upload_handler;
	}
	
	private RequestUploadInfo requestFileInfo = null;
	private BuildRequestUploadAction buildRequest = null;
	
	/**
	 * Responses of the latest run, public so callers can inspect them; initValues clears them at
	 * the start of each run.
	 */
	public SyncGetAddrInfo getAddr = null;
	
	public UploadRequestInfo requestInfo = null;
	
	public SyncAddFileInfo addfile = null;
	
	public UploadCommitInfo commitInfo = null;
	
	/**
	 * Resets per-run state so a reused task starts from zero; the block table is created once and
	 * reused. An initial 0% UPLOAD_PROCESSING status is posted only when the local file exists.
	 */
	private void initValues() {
		if(uploadTaskList == null) {
			uploadTaskList = new Hashtable<String, UploadBlockTask>();
		}
		requestFileInfo = null;
		buildRequest = null;
		getAddr = null;
		requestInfo = null;
		addfile = null;
		commitInfo = null;
		filehash_progress = 0;
		uploadData_progress = 0;
		total_progress = 0;
		req_progress = 0;
		upload_left_size = 0;
		upload_total_size = 0;
		controlRun.set(true);
		initThreadPool();
		if(getIsRun() == true && localFileName != null) {
			File localFile = new File(localFileName);
			if (localFile.exists()) {
				TransferStatus statu = new TransferStatus();
				statu.progress = total_progress;
				statu.actionType = ActionType.UPLOAD_PROCESSING;
				statu.localFileName = localFileName;
				statu.remoteFileName = remoteFileName;
				statu.requestCode = requestCode;
				Message m = new Message();
				m.what = 0;
				m.obj = statu;
				sendTotalMessage(m, false);
			}
		}
	}
	
	/**
	 * Builds the block pool only if none exists; on an exception or OutOfMemoryError the field
	 * stays null, and run() then submits no block tasks.
	 */
	private boolean initThreadPool() {
		boolean flag = false;
		try{
			if(uploadDataService == null) {
				uploadDataService = new ThreadUtil().getThreadPool(uploadThreadNum, threadPriority);
			}
			flag = true;
		}catch (OutOfMemoryError e) {
			flag = false;
        }catch (Exception e) {
        	flag = false;
        }
		return flag;
	}
	
	@Override
	public void run() {
		// A stopped task does nothing here until setIsRun(true) is called again.
		if(getIsRun() == false) {
			return;
		}
		try{
			initValues();
			buildRequest = new BuildRequestUploadAction();
			buildRequest.setProgressStep(progressStep);
			buildRequest.setMessageCallback(buildFileHashMessage);
			// Hashing runs synchronously on this thread and reports through buildFileHashMessage;
			// a null result or a null block list ends in ERROR_FILEHASH_FAIL.
			requestFileInfo = buildRequest.buildRequestUpload(localFileName, null);
			if(requestFileInfo != null && requestFileInfo.block_info != null && getIsRun() == true) {
				upload_left_size = new File(localFileName).length();
				upload_total_size = upload_left_size;
					SyncGetAddr syncGetAddr = new SyncGetAddr();
					if(isCheckConflict == true) {
						syncGetAddr.setCheckConflict(isCheckConflict);
					}
					// Each server round trip adds 2 points through sendTaskReqAction, whether or
					// not it succeeded.
					getAddr = syncGetAddr.doSyncGetAddr(localFileName, remoteFileName, requestFileInfo);
					sendTaskReqAction();
					if(getAddr != null && getAddr.errno != null && getAddr.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) && getAddr.data != null 
							) {
						// When autoCommit equals "1" and ver and file are present, the upload
						// completes without sending any block data.
						if(getAddr.data.autoCommit != null && getAddr.data.autoCommit.equals("1") && getAddr.data.ver != null 
								&& getAddr.data.file != null) {
							sendTaskComplete(getAddr.data.file);
						} else {
							// found == 1 leads to adding the file by the token tk instead of
							// uploading blocks.
							if(getAddr.data.found == 1 && getIsRun() == true) {
								addfile = new SyncAddFile().doSyncAddFile(getAddr.data.tk);
								sendTaskReqAction();
								if(addfile != null && addfile.errno != null && addfile.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) && 
										addfile.data != null && addfile.data.file != null) {
									sendTaskComplete(addfile.data.file);
		    					} else {
		    						// The failure report prefers the server's own errno and falls
		    						// back to ERROR_UPLOAD_INFO.
		    						TransferStatus statu = new TransferStatus();
									statu.localFileName = localFileName;
									statu.remoteFileName = remoteFileName;
									statu.requestCode = requestCode;
									if(addfile != null && addfile.errno != null && 
											addfile.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) == false) {
										statu.errno = addfile.errno;
									} else {
										statu.errno = YunpanSDKConfig.ERROR_UPLOAD_INFO;
									}
									TransferStatus.sendExceptionMessage(upload_handler, statu);
		    					}
							} else {
								UploadRequest uploadRequest = new UploadRequest();
								// Requests the list of blocks to send; each listed block carries a
								// found flag that the loop below checks.
								requestInfo = uploadRequest.doUploadRequest(localFileName, remoteFileName, requestFileInfo, getAddr);
								sendTaskReqAction();
								if(requestInfo != null && requestInfo.errno != null && requestInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) && 
										requestInfo.data != null && requestInfo.data.block_info != null && getIsRun() == true) {
									// From here the remaining count is the sum of listed block
									// sizes rather than the file length.
									upload_left_size = getRequestUploadSize(requestInfo);
									
									// The server listed less than the whole file (it holds the
									// rest), so an empty block is passed to the callback to report
									// the progress of the held part. Its bhash is "" because the
									// callback removes it from the Hashtable, which takes no null.
									if(upload_left_size < upload_total_size) {
										YunpanSDKMessage m = new YunpanSDKMessage();
										m.what = 0;
										UploadBlock b = new UploadBlock();
										b.bsize = 0;
										b.bhash = "";
										m.message = b;
										uploadYunpanMessage.onNewMessage(m);
									}
									boolean flag = false;
									UploadBlock block = null;
									UploadBlockTask uploadTask = null; 
									// Null blocks are skipped, and found blocks are counted
									// through the callback without being uploaded. Every other
									// block is registered by hash before it is executed, so a stop
									// can reach it; a stop during the loop breaks out without
									// submitting more.
									for(int index = 0; index < requestInfo.data.block_info.size(); index++) {
										block = requestInfo.data.block_info.get(index);
										if(block == null) {
											continue;
										}
										if(block.found == 1) {
											if(uploadYunpanMessage != null) {
												YunpanSDKMessage m = new YunpanSDKMessage();
												m.what = 0;
												m.message = block;
												uploadYunpanMessage.onNewMessage(m);
											}
											continue;
										}
										uploadTask = new UploadBlockTask(localFileName, YunpanSDKConstants.getUploadUrl(getAddr), block, null);
										uploadTask.setMessageCallback(uploadYunpanMessage);
										if(uploadDataService != null) {
											if(getIsRun() == true) {
												uploadTaskList.put(block.bhash, uploadTask);
												uploadDataService.execute(uploadTask);
												flag = true;
											} else {
												break;
											}
										}
									}
									// run() waits only if a block was submitted; when every listed
									// block was found, the callback has already counted the bytes
									// down to zero and started AddFileV2Thread.
									if(flag == true) {
										controlRunWait();
									}
								} else {
		    						// Nothing is reported if the task was already stopped, so a
		    						// stop does not also produce an error.
		    						if(getIsRun() == true) {
		    							TransferStatus statu = new TransferStatus();
										statu.localFileName = localFileName;
										statu.remoteFileName = remoteFileName;
										statu.requestCode = requestCode;
										if(requestInfo != null && requestInfo.errno != null && 
												requestInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) == false) {
											statu.errno = requestInfo.errno;
										} else {
											statu.errno = YunpanSDKConfig.ERROR_UPLOAD_INFO;
										}
										TransferStatus.sendExceptionMessage(upload_handler, statu);
		    						}
								}
							}
						}
					} else {
						if(getIsRun() == true) {
							TransferStatus statu = new TransferStatus();
							statu.localFileName = localFileName;
							statu.remoteFileName = remoteFileName;
							statu.requestCode = requestCode;
							if(getAddr != null && getAddr.errno != null && 
									getAddr.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) == false) {
								statu.errno = getAddr.errno;
							} else {
								statu.errno = YunpanSDKConfig.ERROR_UPLOAD_INFO;
							}
							TransferStatus.sendExceptionMessage(upload_handler, statu);
						}
					}
			} else {
				if(getIsRun() == true) {
					TransferStatus statu = new TransferStatus();
					statu.errno = YunpanSDKConfig.ERROR_FILEHASH_FAIL;
					statu.localFileName = localFileName;
					statu.remoteFileName = remoteFileName;
					statu.requestCode = requestCode;
					TransferStatus.sendExceptionMessage(upload_handler, statu);
				}
			}
		}catch (OutOfMemoryError e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			TransferStatus statu = new TransferStatus();
			statu.errno = YunpanSDKConfig.ERROR_DOWNLOAD_OTHER_EXCEPTION;
			statu.localFileName = localFileName;
			statu.remoteFileName = remoteFileName;
			statu.requestCode = requestCode;
			TransferStatus.sendExceptionMessage(upload_handler, statu);
        }catch (Exception e) {
        	SDKLogUtil.writeLog(e);
			e.printStackTrace();
			TransferStatus statu = new TransferStatus();
			statu.errno = YunpanSDKConfig.ERROR_DOWNLOAD_OTHER_EXCEPTION;
			statu.localFileName = localFileName;
			statu.remoteFileName = remoteFileName;
			statu.requestCode = requestCode;
			TransferStatus.sendExceptionMessage(upload_handler, statu);
        }
	}
	
	/**
	 * Sums bsize over the non-null blocks in the server's list, found ones included; e.g. blocks
	 * of 4194304 and 1048576 bytes give 5242880. A null or empty list gives 0.
	 */
	private long getRequestUploadSize(UploadRequestInfo request) {
		long leftSize = 0;
		if(request == null || request.data == null || request.data.block_info == null || 
				request.data.block_info.isEmpty() == true) {
			return leftSize;
		}
		UploadBlock block = null;
		int size = request.data.block_info.size();
		for(int i = 0; i < size; i++) {
			block = request.data.block_info.get(i);
			if(block != null) {
				leftSize += block.bsize;
			}
		}
		return leftSize;
	}
	
	/**
	 * Commits the uploaded blocks off the callback thread, then, unless the commit reports
	 * completion itself, adds the file with the commit token. Every path ends in controlRunNotify
	 * so run() is released, also when getAddr or requestInfo is null.
	 */
	class AddFileV2Thread extends Thread {
		@Override
		public void run() {
			try{
				if(getAddr != null && requestInfo != null) {
					commitInfo = new UploadCommit().doUploadCommit(getAddr, requestInfo);
					sendTaskReqAction();
					if(commitInfo != null && commitInfo.errno != null && commitInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) && 
							commitInfo.data != null) {
						if(commitInfo.data.autoCommit != null && commitInfo.data.autoCommit.equals("1") && 
								commitInfo.data.file != null) {
							sendTaskComplete(commitInfo.data.file);
							controlRunNotify();
							return;
						} else {
							// Without a token there is nothing to add, so the commit is reported
							// as failed.
							if(commitInfo.data.tk == null || commitInfo.data.tk.equals("")) {
								TransferStatus statu = new TransferStatus();
								statu.localFileName = localFileName;
								statu.remoteFileName = remoteFileName;
								statu.requestCode = requestCode;
								if(commitInfo != null && commitInfo.errno != null && 
										commitInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) == false) {
									statu.errno = commitInfo.errno;
								} else {
									statu.errno = YunpanSDKConfig.ERROR_UPLOAD_INFO;
								}
								TransferStatus.sendExceptionMessage(upload_handler, statu);
								controlRunNotify();
								return;
							}
							
							addfile = new SyncAddFile().doSyncAddFile(commitInfo.data.tk);
							sendTaskReqAction();
							if(addfile != null && addfile.errno != null && addfile.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) && 
	    							addfile.data != null && addfile.data.file != null) {
	    						sendTaskComplete(addfile.data.file);
	    					} else {
	    						TransferStatus statu = new TransferStatus();
								statu.localFileName = localFileName;
								statu.remoteFileName = remoteFileName;
								statu.requestCode = requestCode;
								if(addfile != null && addfile.errno != null && 
										addfile.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) == false) {
									statu.errno = addfile.errno;
								} else {
									statu.errno = YunpanSDKConfig.ERROR_UPLOAD_INFO;
								}
								TransferStatus.sendExceptionMessage(upload_handler, statu);
	    					}
							controlRunNotify();
							return;
						}
					} else {
						TransferStatus statu = new TransferStatus();
						statu.localFileName = localFileName;
						statu.remoteFileName = remoteFileName;
						statu.requestCode = requestCode;
						if(commitInfo != null && commitInfo.errno != null && 
								commitInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) == false) {
							statu.errno = commitInfo.errno;
						} else {
							statu.errno = YunpanSDKConfig.ERROR_UPLOAD_INFO;
						}
						TransferStatus.sendExceptionMessage(upload_handler, statu);
						controlRunNotify();
						return;
					}
				} else {
					controlRunNotify();
					return;
				}					
			}catch (OutOfMemoryError e) {
				SDKLogUtil.writeLog(e);
				e.printStackTrace();
				TransferStatus statu = new TransferStatus();
				statu.errno = YunpanSDKConfig.ERROR_DOWNLOAD_OTHER_EXCEPTION;
				statu.localFileName = localFileName;
				statu.remoteFileName = remoteFileName;
				statu.requestCode = requestCode;
				TransferStatus.sendExceptionMessage(upload_handler, statu);
				controlRunNotify();
			}catch (Exception e) {
				SDKLogUtil.writeLog(e);
				e.printStackTrace();
				TransferStatus statu = new TransferStatus();
				statu.errno = YunpanSDKConfig.ERROR_DOWNLOAD_OTHER_EXCEPTION;
				statu.localFileName = localFileName;
				statu.remoteFileName = remoteFileName;
				statu.requestCode = requestCode;
				TransferStatus.sendExceptionMessage(upload_handler, statu);
				controlRunNotify();
			}
		}
	};
	
	/**
	 * Returns false only when the handler or the message is null.
	 */
	private boolean sendTotalMessage(Message msg, boolean isDelay) {
		boolean flag = false;
		if(upload_handler != null && msg != null) {
			if(isDelay == true) {
				upload_handler.sendMessageDelayed(msg, 30);
			} else {
				upload_handler.sendMessage(msg);
			}
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Only the first completion counts: setIsRun(false) runs before posting, which shuts the pool,
	 * stops block tasks and wakes run(), and makes any later call return false. The completion
	 * status is posted with a 30 ms delay.
	 */
	private boolean sendTaskComplete(YunFile fileNode) {
		if(getIsRun() == true) {
			total_progress = 100;
			TransferStatus tStatu = new TransferStatus();
			tStatu.progress = total_progress;
			tStatu.actionType = ActionType.UPLOAD_COMPLETE;
			tStatu.localFileName = localFileName;
			tStatu.remoteFileName = remoteFileName;
			tStatu.requestCode = requestCode;
			tStatu.fileNode = fileNode;
			Message m = new Message();
			m.what = 0;
			m.obj = tStatu;
			setIsRun(false);
			return sendTotalMessage(m, true);
		}
		return false;
	}

	/**
	 * Called after each server request. It adds 2 to both the posted total and req_progress so
	 * later data-phase totals include them; e.g. after the address and block-list requests
	 * req_progress is 4.
	 */
	private boolean sendTaskReqAction() {
		total_progress += 2;
		req_progress += 2;
		TransferStatus tStatu = new TransferStatus();
		tStatu.progress = total_progress;
		tStatu.actionType = ActionType.UPLOAD_PROCESSING;
		tStatu.localFileName = localFileName;
		tStatu.remoteFileName = remoteFileName;
		tStatu.requestCode = requestCode;
		Message m = new Message();
		m.what = 0;
		m.obj = tStatu;
		return sendTotalMessage(m, false);
	}
	
}
