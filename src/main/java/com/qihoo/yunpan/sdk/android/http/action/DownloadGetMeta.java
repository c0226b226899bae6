/*
 * Fetches download metadata for a file, such as block sizes, from the server. Each public overload
 * takes a GroupDownloadFile or a DownloadFileInfo and checks that fhash, dt and nid are non-null.
 * It then gets the download URL from YunpanSDKConstants.getDownloadUrl and passes everything to
 * the private method. The private method rejects empty strings, stores the four values and runs
 * the base doAction. The hooks call that URL with Download.getMetaInfo, send the token, fhash, dt
 * and nid as cookies, and parse the UTF-8 JSON into DownloadGetMetaInfo.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupDownloadFile;
import com.qihoo.yunpan.sdk.android.http.model.DownloadFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.DownloadGetMetaInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK文件下载功能(获取下载数据块大小等信息)
 */
public final class DownloadGetMeta extends SdkBaseAction<DownloadGetMetaInfo>{
	public DownloadGetMeta() {
		super(DownloadGetMetaInfo.class);
	}

	/**
	 * Only the private doDownloadGetMeta writes these four fields, and the request hooks read
	 * them.
	 */
	private String _fhash = "";
	private String _dt = "";
	private String _nid = "";
	private String _url = "";
	
	
	/**
	 * Empty strings pass the public overloads' null checks and are caught here as ERROR_PARAM, so
	 * an fhash of "" never reaches the network. Any Throwable from doAction becomes
	 * ERROR_OTHER_EXCEPTION.
	 */
	private DownloadGetMetaInfo doDownloadGetMeta(String fhash, String dt, String nid,String url) {
		DownloadGetMetaInfo returnInfo = new DownloadGetMetaInfo();
		try {
			if(fhash == null || fhash.equals("") || dt == null || dt.equals("") 
					|| nid == null || nid.equals("") || url == null || url.equals("")) {
				returnInfo.errno = YunpanSDKConfig.ERROR_PARAM;
				returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
				return returnInfo;			
			}
			_fhash = fhash;
			_dt = dt;
			_nid = nid;	
			_url = url;
			returnInfo = super.doAction();
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			returnInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
		}
		return returnInfo;		
	}
	
	/**
	 * 下载getMetaInfo接口
	 */
	public DownloadGetMetaInfo doDownloadGetMeta(GroupDownloadFile downloadInfo) {
		DownloadGetMetaInfo returnInfo = new DownloadGetMetaInfo();
		try {
			if(downloadInfo == null || downloadInfo.fhash == null || downloadInfo.dt == null 
					|| downloadInfo.nid == null) {
				returnInfo.errno = YunpanSDKConfig.ERROR_PARAM;
				returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
			}else {
				// getDownloadUrl runs before the private call. An exception it throws therefore
				// lands in the catches below, not in the private method's handler.
				returnInfo = doDownloadGetMeta(downloadInfo.fhash,downloadInfo.dt,downloadInfo.nid,YunpanSDKConstants.getDownloadUrl(downloadInfo));
			}			
		} catch (OutOfMemoryError e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			returnInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
		} catch (Exception e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			returnInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
		}
		
		return returnInfo;
	}

	/**
	 * 下载getMetaInfo接口
	 */
	public DownloadGetMetaInfo doDownloadGetMeta(DownloadFileInfo downloadInfo) {
		DownloadGetMetaInfo returnInfo = new DownloadGetMetaInfo();
		try {
			if(downloadInfo == null || downloadInfo.fhash == null || downloadInfo.dt == null 
					|| downloadInfo.nid == null) {
				returnInfo.errno = YunpanSDKConfig.ERROR_PARAM;
				returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
			}else {
				// Same flow as the group overload; only the source type passed to getDownloadUrl
				// differs.
				returnInfo = doDownloadGetMeta(downloadInfo.fhash,downloadInfo.dt,downloadInfo.nid,YunpanSDKConstants.getDownloadUrl(downloadInfo));
			}			
		} catch (OutOfMemoryError e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			returnInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
		} catch (Exception e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			returnInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
		}
		
		return returnInfo;
	}
	
	@Override
	protected URI getRequstUri() throws Throwable {
		return new HttpShotConnector().getRequestUri(_url, "Download.getMetaInfo");
	}

	
	@Override
	protected Map<String,String> getRequestCookie() throws Throwable {
		Map<String,String> cookieMap = new HashMap<String,String>();
		// 添加Cookie的请求参数
		cookieMap.put("token", YunpanSDKConstants.getParameter_Token());
		cookieMap.put("fhash", _fhash);
		cookieMap.put("dt", _dt);
		cookieMap.put("nid", _nid);
		
		return cookieMap;
	}

	@Override
	protected DownloadGetMetaInfo parseContent(ResponseContent rc) throws Throwable {
		String responseStr = new String(rc.responseBytes, "UTF-8");
		return new ParseJsonUtil().parseDownloadGetMetaInfo(responseStr);
	}	
	
}
