/*
 * Creates a folder on the cloud drive. doFileCreateDir rejects a null or empty name with
 * ERROR_PARAM, stores the name in _create_dir and runs the base doAction. The hooks call the API
 * endpoint with File.createDir, send the token and the folder name as cookies, and parse the UTF-8
 * JSON response into FileCreateDirInfo. Any Throwable is logged and returned as
 * ERROR_OTHER_EXCEPTION, so callers check errno rather than catching.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.FileCreateDirInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK文件功能之新建文件夹
 */
public final class FileCreateDir extends SdkBaseAction<FileCreateDirInfo>{
	public FileCreateDir() {
		super(FileCreateDirInfo.class);
	}	

	private String _create_dir = "";/* 要新建的文件夹名*/
	
	/**
	 * 新建文件夹
	 */
	public FileCreateDirInfo doFileCreateDir(String create_dir){
		FileCreateDirInfo returnInfo = new FileCreateDirInfo();
		try {
			if(create_dir == null || create_dir.equals("")) {
				// 输入的参数有问题！
				returnInfo.errno = YunpanSDKConfig.ERROR_PARAM;
				returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
				return returnInfo;
			}
			// getRequestCookie reads this field, so it must be set before doAction runs.
			_create_dir = create_dir;

			returnInfo = super.doAction();
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			returnInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
		}
		return returnInfo;		
	}

	@Override
	protected URI getRequstUri() throws Throwable {
		return new HttpShotConnector().getRequestUri(YunpanSDKConstants.getConfig_Api(false), 
				"File.createDir");
	}

	@Override
	protected Map<String,String> getRequestCookie() throws Throwable {
		Map<String,String> cookieMap = new HashMap<String,String>();
		// 添加Cookie的请求参数
		cookieMap.put("token", YunpanSDKConstants.getParameter_Token());
		// The server receives the folder path under the key fname, not create_dir.
		cookieMap.put("fname", _create_dir);	
		return cookieMap;
	}

	@Override
	protected FileCreateDirInfo parseContent(ResponseContent rc) throws Throwable {
		String responseStr = new String(rc.responseBytes, "UTF-8");
		return new ParseJsonUtil().parseFileCreateDirInfo(responseStr);
	}
	
}
