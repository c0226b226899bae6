/*
 * Records an uploaded file on the server via MSync.addFile on the Api host, using the tk value
 * that the class doc says the getaddr call returns. doSyncAddFile checks tk, stores it and calls
 * doAction. getRequestCookie sends tk with the auth token and, while isCreateDir is true, also
 * is_createdir=1, which asks the server to create a missing parent folder. The reply is parsed
 * into a SyncAddFileInfo.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.SyncAddFileInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * SyncAddFile:上传成功后，保存头文件信息到服务器
 * <br>[参数说明]<br>
 * tk:由getaddr接口返回的口令
 * is_createdir[可选] 是否父目录不存在时自动创建 1:是
 * */
public final class SyncAddFile   extends SdkBaseAction<SyncAddFileInfo>{

	public SyncAddFile() {
		super(SyncAddFileInfo.class);
	}

	/** 父目录不存在时是否自动创建*/
	private boolean isCreateDir = true;

	public boolean isCreateDir() {
		return isCreateDir;
	}
	/**
	 * 设置是否自动创建,默认true
	 * */
	public void setCreateDir(boolean isCreateDir) {
		// Affects only the is_createdir cookie on later calls; the default of true stays until
		// this is called.
		this.isCreateDir = isCreateDir;
	}

	/**
	 * tk from the latest call; it is stored only after the empty check passes.
	 */
	private String _tk="";

	/** 上传成功后，保存头文件信息到服务器
	 * @param tk 由getaddr接口返回的口令
	 * @return SyncAddFileInfo
	 * */
	public SyncAddFileInfo doSyncAddFile(String tk) {
		SyncAddFileInfo info = new SyncAddFileInfo();
		try {
			// A null or empty tk returns ERROR_PARAM and sends nothing.
			if(tk==null||tk.equals("")){
				info.errno=YunpanSDKConfig.ERROR_PARAM;
				info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}
			_tk=tk;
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
		// Unlike the Link actions, this call goes to the Api host rather than Wapi.
		return new HttpShotConnector().getRequestUri(YunpanSDKConstants.getConfig_Api(false), "MSync.addFile");
	}

	/** cookie参数 */
	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		Map<String, String> cookies =new HashMap<String, String>();
		cookies.put("token",YunpanSDKConstants.getParameter_Token());
		cookies.put("tk",_tk);
		// When isCreateDir is false the flag is omitted, not sent as 0.
		if(isCreateDir)
			cookies.put("is_createdir","1");
		return cookies;
	}

	@Override
	protected SyncAddFileInfo parseContent(ResponseContent rc) throws Throwable {
		String responseStr=new String(rc.responseBytes,"UTF-8");
		return new ParseJsonUtil().parseSyncAddFileInfo(responseStr);
	}

}
