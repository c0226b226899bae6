/*
 * Deletes one or more cloud-drive files in a single request. Callers queue names with addDel_list,
 * and doFileDelete then joins them into _deleteList with "|" as the separator before running the
 * base doAction. The hooks call the API endpoint with File.delete, send the token and the joined
 * string as the fname cookie, and parse the reply into GeneralInfo.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;
import com.qihoo.yunpan.sdk.android.util.StringUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK文件功能删除
 */
public final class FileDelete extends SdkBaseAction<GeneralInfo>{
	public FileDelete() {
		super(GeneralInfo.class);
	}
	
	/* 要删除的文件列表*/
	private List<String> del_list = new ArrayList<String>();	

	/**
	 * Returns the live list, so entries added through it skip addDel_list's filter for empty
	 * names.
	 */
	public List<String> getDel_list() {
		return del_list;
	}
	/**
	 * Ignores null or empty names and returns false for them. Duplicates are kept and sent twice.
	 */
	public boolean addDel_list(String del_file) {
		boolean returnFlag = false;
		if(del_file != null && !del_file.equals("")) {
			if(del_list == null) del_list = new ArrayList<String>();
			del_list.add(del_file);
			returnFlag = true;
		}
		return returnFlag;
	}
	
	/* 要删除的文件列表组合字符串*/
	private String _deleteList = "";

	/**
	 * Nothing removes entries from del_list, so a second call on the same instance resends the
	 * earlier names as well.
	 */
	public GeneralInfo doFileDelete(){
		GeneralInfo returnInfo = new GeneralInfo();
		try {
			_deleteList = StringUtil.listToStringBySeparator(del_list,"|");
			// An empty list gives ERROR_PARAM without contacting the server.
			if(_deleteList == null || _deleteList.equals("")){
				returnInfo.errno = YunpanSDKConfig.ERROR_PARAM;
				returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
				return returnInfo;
			}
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
				"File.delete");
	}

	@Override
	protected Map<String,String> getRequestCookie() throws Throwable {
		Map<String,String> cookieMap = new HashMap<String,String>();
		// 添加Cookie的请求参数
		cookieMap.put("token", YunpanSDKConstants.getParameter_Token());
		cookieMap.put("fname", _deleteList);	
		return cookieMap;
	}

	@Override
	protected GeneralInfo parseContent(ResponseContent rc) throws Throwable {
		String responseStr = new String(rc.responseBytes, "UTF-8");
		return new ParseJsonUtil().parseGeneralInfo(responseStr);
	}
	
}
