/*
 * Downloads one data block of a remote file and writes it into a local file at the block's offset.
 * doDownloadBlock checks its arguments and stores them in fields that the overridden hooks read.
 * The request goes to the caller's URL with Download.downloadBlock and carries the token, file
 * name, block hash, dt and encrypt=1 as cookies. parseContent decrypts the response with
 * AesYunpanUtil. It rejects the block unless its length equals bsize and, when checkData is on,
 * its SHA-1 matches bhash, then writes it through a RandomAccessFile. Failures come back as error
 * codes in GeneralInfo rather than as exceptions.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.AesYunpanUtil;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;
import com.qihoo.yunpan.sdk.android.util.SHA1Util;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK文件下载功能(获取数据块)
 */
public final class DownloadBlock extends SdkBaseAction<GeneralInfo>{
	public DownloadBlock() {
		super(GeneralInfo.class);
	}
	
	/**
	 * Off by default, so checkBlockData accepts any block and only the length check in
	 * parseContent applies.
	 */
	private boolean checkData = false;
	public boolean isCheckData() {
		return checkData;
	}
	public void setCheckData(boolean checkData) {
		this.checkData = checkData;
	}

	private String _remoteFileName = "";
	private String _localFileName = "";
	/* 下载的url */
	private String _url = "";
	private BlockInfo _block = null;

	public GeneralInfo doDownloadBlock(String remoteFileName,String localFileName,String url,BlockInfo block){
		GeneralInfo returnInfo = new GeneralInfo();
		try {
			// bhash and dt are required because getRequestCookie sends both. bsize and boffset are
			// not checked here, but parseContent relies on them.
			if(remoteFileName == null || remoteFileName.equals("") 
					|| localFileName == null || localFileName.equals("") 
					|| url == null || url.equals("") 
					|| block == null || block.bhash == null || block.dt == null) {
				returnInfo.errno = YunpanSDKConfig.ERROR_PARAM;
				returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
				return returnInfo;
			}
			_remoteFileName = remoteFileName;
			_localFileName = localFileName;
			_url = url;
			_block = block;
			returnInfo = super.doAction();
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			System.gc();
			returnInfo.errno = YunpanSDKConfig.ERROR_DOWNLOAD_OTHER_EXCEPTION;
			returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
		}
		return returnInfo;		
	}
	
	/**
	 * Compares the hex SHA-1 of data with bhash, ignoring case, so "AB12..." matches "ab12...".
	 * When checking is on, null data or a null or empty hash fails.
	 */
	private boolean checkBlockData(byte[] data,String bhash) {
		boolean returnFlag = false;
		if(!checkData) returnFlag = true;
		else if(data != null && bhash != null && !bhash.equals("")) {
			String newBhash = SHA1Util.SHA1EncodeHex(data);
			if(newBhash != null && newBhash.toLowerCase().equals(bhash.toLowerCase())) {
				returnFlag = true;
			}
		}
		return returnFlag;
	}
		
	/**
	 * Opens the file in "rw" mode, which creates it if it is absent. A null or empty name returns
	 * null instead of throwing.
	 */
	public RandomAccessFile getRandomAccessFile(String localFileName) throws FileNotFoundException{
		RandomAccessFile returnFile = null;
		if(localFileName != null && !localFileName.equals("")) {
			returnFile = new RandomAccessFile(localFileName, "rw");
		}	
		return returnFile;
	}

	@Override
	protected URI getRequstUri() throws Throwable {
		return new HttpShotConnector().getRequestUri(_url, "Download.downloadBlock");
	}


	@Override
	protected Map<String,String> getRequestCookie() throws Throwable {
		Map<String,String> cookieMap = new HashMap<String,String>();
		// 添加Cookie的请求参数
		cookieMap.put("token", YunpanSDKConstants.getParameter_Token());
		cookieMap.put("fname", _remoteFileName);
		cookieMap.put("bhash", _block.bhash);
		cookieMap.put("dt", _block.dt);
		// parseContent always decrypts, so this flag and the decryption step must change together.
		cookieMap.put("encrypt", "1");
		return cookieMap;
	}

	@Override
	protected GeneralInfo parseContent(ResponseContent rc) throws Throwable {
		GeneralInfo returnInfo = new GeneralInfo();
		// 解密
		AesYunpanUtil aesYunpanUtil = new AesYunpanUtil();
		rc.responseBytes = aesYunpanUtil.doAesDecrypt(rc.responseBytes);
		// A wrong length, such as 65535 bytes for a bsize of 65536, or a hash mismatch gives
		// ERROR_DOWNLOAD_DATA, and nothing is written to disk.
		if(rc.responseBytes == null || rc.responseBytes.length != _block.bsize 
			|| !checkBlockData(rc.responseBytes,_block.bhash)) {
			returnInfo.errno = YunpanSDKConfig.ERROR_DOWNLOAD_DATA;
			returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
			return returnInfo;
		}
		
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = this.getRandomAccessFile(_localFileName);
			if(randomAccessFile != null) {
				// Seeking to boffset lets blocks arrive in any order and land in the same file. A
				// write past the current end extends the file.
				randomAccessFile.seek(_block.boffset);
				randomAccessFile.write(rc.responseBytes);
				returnInfo.errno = YunpanSDKConfig.RESULT_SUCCESS;
			}
		} catch (FileNotFoundException e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			returnInfo.errno = YunpanSDKConfig.ERROR_FILE_NOEXIST;
			returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
			randomAccessFile = null;
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			returnInfo.errno = YunpanSDKConfig.ERROR_DOWNLOAD_WRITEFILE;
			returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
		}finally{
			// Closes the file on every path so each block releases its handle. A failure to close
			// is only printed and does not change the result.
			try {
				if(randomAccessFile != null) {
					randomAccessFile.close();
					randomAccessFile = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				randomAccessFile = null;
			}
		}
		return returnInfo;
	}
	
}
