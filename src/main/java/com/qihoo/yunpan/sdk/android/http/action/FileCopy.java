/*
 * Copies a cloud-drive file or folder to a new path. doFileCopy checks both names, stores them and
 * runs the base doAction. The hooks target the API endpoint with File.copyFile and send the token
 * and src_name as cookies. They also split the destination path into a target directory and a new
 * name. The UTF-8 response is parsed into FileInfo, and any Throwable is returned as
 * ERROR_OTHER_EXCEPTION.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.FileInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK文件功能之文件拷贝
 */
public class FileCopy extends SdkBaseAction<FileInfo>{
	public FileCopy() {
		super(FileInfo.class);
	}

	private String _src_name = ""; /* 文件名或文件夹名*/
	private String _dest_name = "";	/* 目的端文件名或文件夹名*/

	/**
	 * 文件拷贝
	 */
	public FileInfo doFileCopy(String src_name,String dest_name){
		FileInfo returnInfo = new FileInfo();
		try {
			// If either name is null or empty, the method returns ERROR_PARAM and sends no
			// request.
			if(src_name == null || src_name.equals("")
					|| dest_name == null || dest_name.equals("")) {
				// 输入的参数有问题！
				returnInfo.errno = YunpanSDKConfig.ERROR_PARAM;
				returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
				return returnInfo;
			}
			// getRequestCookie reads these fields, so they must be set before doAction runs.
			_src_name = src_name;
			_dest_name = dest_name;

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
				"File.copyFile");
	}


	@Override
	protected Map<String,String> getRequestCookie() throws Throwable {
		String dir = "",new_name = "";
		Map<String,String> cookieMap = new HashMap<String,String>();
		// 添加Cookie的请求参数
		cookieMap.put("token", YunpanSDKConstants.getParameter_Token());
		cookieMap.put("src_name", _src_name);	
		// Splits at the last slash and keeps the slash on the directory, so "/docs/a.txt" gives
		// dest "/docs/" and new_name "a.txt". A name with no slash, such as "a.txt", goes under
		// "/".
		if(_dest_name.contains("/")) {
			dir = _dest_name.substring(0, _dest_name.lastIndexOf("/") + 1);
			new_name = _dest_name.substring(_dest_name.lastIndexOf("/") + 1, _dest_name.length());
		}else {
			dir = "/";
			new_name = _dest_name;
		}

		cookieMap.put("dest", dir);	
		cookieMap.put("new_name", new_name);	
		return cookieMap;
	}

	@Override
	protected FileInfo parseContent(ResponseContent rc) throws Throwable {
		String responseStr = new String(rc.responseBytes, "UTF-8");
		return new ParseJsonUtil().pasrseFileInfo(responseStr);
	}

}
