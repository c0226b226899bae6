/*
 * Asks the server where to upload a local file, via MSync.getAddr on the Api host. doSyncGetAddr
 * checks its arguments and confirms the local path exists and is not a directory. It then records
 * the file's size, its modification time in seconds and the caller-supplied hash in fields before
 * calling doAction. getRequestCookie turns those fields, the remote name and the two optional
 * flags into cookies, and parseContent produces a SyncGetAddrInfo. The file's contents are not
 * read here; only its metadata and the precomputed hash are sent.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetAddrInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.model.RequestUploadInfo;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * SyncGetAddr:获取待上传文件地址
 * <br>[参数说明]<br>
 * fname：远端文件名
 * fsize：文件大小
 * fctime：秒单位的文件 ctime
 * fmtime：秒单位的文件 mtime
 * fattr：固定为0
 * fhash：本地文件的 HASH 值
 * [可选]is_createdir 是否父目录不存在时自动创建 1:是
 * [可选]conflict 是否检查重名冲突 1:是
 * */
public final class SyncGetAddr   extends SdkBaseAction<SyncGetAddrInfo>{

	public SyncGetAddr() {
		super(SyncGetAddrInfo.class);
	}

	/** 父目录不存在时是否自动创建*/
	private boolean isCreateDir = true;
	
	/** 是否检查重名冲突*/
	private boolean isCheckConflict = false;

	public boolean isCheckConflict() {
		return isCheckConflict;
	}
	
	
	/**
	 * When set, getRequestCookie adds conflict=1, the name-clash check the class doc describes; it
	 * is off by default.
	 */
	public void setCheckConflict(boolean isCheckConflict) {
		this.isCheckConflict = isCheckConflict;
	}
	
	public boolean isCreateDir() {
		return isCreateDir;
	}
	/**
	 * 设置是否自动创建,默认true
	 * */
	public void setCreateDir(boolean isCreateDir) {
		this.isCreateDir = isCreateDir;
	}

	/**
	 * Set by doSyncGetAddr. The local name is used only to locate the file, while the remote name
	 * is sent as fname.
	 */
	private String _localFileName = "";
	private String _remoteFileName = "";
	
	private String _fileHash = "";
	/**
	 * Size and time start at 0 and are overwritten only after the file passes the existence check.
	 */
	private long _fileSize =0;
	private long _fileLastModified =0;

	/** 获取待上传文件地址
	 * @param localFileName 本地文件
	 * @param remoteFileName 远端文件名(如:/apps/life/aaa/bbb.txt)
	 * @param uploadInfo 上传信息，需带有文件hash
	 * @return SyncGetAddrInfo
	 * */
	public SyncGetAddrInfo doSyncGetAddr(String localFileName,String remoteFileName,RequestUploadInfo uploadInfo) {
		SyncGetAddrInfo info = new SyncGetAddrInfo();
		File file =null;
		try {
			// The hash is not computed here: an uploadInfo that is null or lacks a non-empty
			// fileHash is rejected with ERROR_PARAM.
			if(localFileName==null||localFileName.equals("")||
					remoteFileName==null||remoteFileName.equals("")||
					uploadInfo==null||uploadInfo.fileHash==null||uploadInfo.fileHash.equals("")
					){
				info.errno=YunpanSDKConfig.ERROR_PARAM;
				info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}
			_localFileName = localFileName;
			_remoteFileName = remoteFileName;
			_fileHash = uploadInfo.fileHash;
			file= new File(_localFileName);
			// A missing path or a directory yields ERROR_FILE_NOEXIST, and no request is made.
			if(!file.exists()||file.isDirectory()){
				info.errno=YunpanSDKConfig.ERROR_FILE_NOEXIST;
				info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}
			_fileSize =file.length();
			// File.lastModified is in milliseconds, and integer division keeps whole seconds, e.g.
			// 5999 becomes 5.
			_fileLastModified = file.lastModified()/1000;
			info = super.doAction();
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			info.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
		}
		return info;
	}

	@Override
	protected URI getRequstUri() throws Throwable {
		return new HttpShotConnector().getRequestUri(YunpanSDKConstants.getConfig_Api(false), "MSync.getAddr");
	}

	/** cookie参数 */
	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		Map<String, String> cookies =new HashMap<String, String>();
		cookies.put("token",YunpanSDKConstants.getParameter_Token());
		cookies.put("fname",_remoteFileName);
		cookies.put("fsize",String.valueOf(_fileSize));
		// java.io.File exposes no creation time, so fctime and fmtime both carry the modification
		// time.
		cookies.put("fctime",String.valueOf(_fileLastModified));
		cookies.put("fmtime",String.valueOf(_fileLastModified));
		// fattr is always sent as 0, matching the fixed value in the class doc.
		cookies.put("fattr","0");
		cookies.put("fhash",_fileHash);
		if(isCreateDir)
			cookies.put("is_createdir","1");
		
		if(isCheckConflict )
			cookies.put("conflict","1");
		
		return cookies;
	}

	@Override
	protected SyncGetAddrInfo parseContent(ResponseContent rc) throws Throwable {
		String responseStr=new String(rc.responseBytes,"UTF-8");
		return new ParseJsonUtil().parseSyncGetAddrInfo(responseStr);
	}

}
