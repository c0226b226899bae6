/*
 * Obtains download information for one remote path via Sync.getDownloadInfoV2 on the Api host.
 * doSyncGetDownloadInfo stores the path and calls doAction, and the path goes out as the fpaths
 * cookie. After parsing, parseContent scans the returned file_info list for the entry whose fpath
 * equals that same path and exposes it as downloadInfo. _remoteFileName is therefore read twice in
 * one doAction: once to build the request and once to match the reply.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.DownloadFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetDownloadInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * SyncGetDownloadInfoV2:获取文件下载地址
 * <br>[参数说明]<br>
 * fpaths:文件完整路径
 * */
public final class SyncGetDownloadInfoV2  extends SdkBaseAction<SyncGetDownloadInfo> {

	public SyncGetDownloadInfoV2() {
		super(SyncGetDownloadInfo.class);
	}

	/**
	 * Path from the latest call. parseContent compares reply entries against it, so it must stay
	 * unchanged between sending the request and parsing the reply.
	 */
	private String _remoteFileName = "";

	/** 获取文件下载地址
	 * @param remoteFileName 远端网盘路径
	 * @return SyncGetDownloadInfo
	 * */
	public SyncGetDownloadInfo doSyncGetDownloadInfo(String remoteFileName) {
		SyncGetDownloadInfo info = new SyncGetDownloadInfo();
		try {
			if(remoteFileName==null||remoteFileName.equals("")){
				info.errno=YunpanSDKConfig.ERROR_PARAM;
				info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}
			_remoteFileName = remoteFileName;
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
		return new HttpShotConnector().getRequestUri(YunpanSDKConstants.getConfig_Api(false),
				"Sync.getDownloadInfoV2");
	}

	/** cookie参数 */
	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		Map<String, String> cookies =new HashMap<String, String>();
		cookies.put("token",YunpanSDKConstants.getParameter_Token());
		cookies.put("fpaths",_remoteFileName);
		return cookies;
	}

	@Override
	protected SyncGetDownloadInfo parseContent(ResponseContent rc) throws Throwable {
		String responseStr=new String(rc.responseBytes,"UTF-8");
		SyncGetDownloadInfo info = new ParseJsonUtil().parseSyncGetDownloadInfo(responseStr);
		// 从返回列表中挑出与请求路径一致的文件信息
		if(info!=null&&info.errno!=null&&info.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)&&
				info.data!=null&&info.data.file_info!=null&&!info.data.file_info.isEmpty()){
			// Matching runs only on a success errno with a non-empty file_info list; in every
			// other case downloadInfo is not assigned here.
			int size = info.data.file_info.size();
			for(int i=0;i<size;++i){
				DownloadFileInfo temp = info.data.file_info.get(i);
				if(temp!=null&&temp.fpath!=null&&temp.fpath.equals(_remoteFileName)){
					info.downloadInfo = temp;
					break;
				}
			}
		}
		return info;
	}

}
