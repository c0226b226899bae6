/*
 * Queries the status of a cloud-drive task by its ID. getCommonTaskData checks the ID, stores it
 * in _taskID and runs the base doAction. The overridden hooks build a request to the Wapi endpoint
 * with the method Task.commonTask and task_id as a query parameter, send the token as a cookie,
 * and parse the UTF-8 body into CommonTaskInfo. Any Throwable during the call is logged and turned
 * into an ERROR_OTHER_EXCEPTION result rather than thrown.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.CommonTaskInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 云盘通用任务查询
 */
public final class CommonTask extends SdkBaseAction<CommonTaskInfo>{
	public CommonTask() {
		super(CommonTaskInfo.class);
	}

	/**
	 * Carries the ID from getCommonTaskData to getRequstUri. It is set only after the check
	 * passes, so a rejected ID never overwrites a previous one.
	 */
	private String _taskID = "";
	
	/**
	 * 云盘通用任务查询
	 */
	public CommonTaskInfo getCommonTaskData(String taskID) {
		CommonTaskInfo returnInfo = new CommonTaskInfo();
		try {
			// A null or empty ID returns ERROR_PARAM and sends no request.
			if(taskID == null || taskID.equals("")) {
				returnInfo.errno = YunpanSDKConfig.ERROR_PARAM;
				returnInfo.errmsg = TransferStatus.getErrorContentMessage(returnInfo.errno);
				return returnInfo;
			}
			_taskID = taskID;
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
		List <NameValuePair> nvpsList = HttpShotConnector.getParamsList("Task.commonTask");
		// Unlike the File actions, the task ID travels in the query string, not in the cookie map.
		nvpsList.add(new BasicNameValuePair("task_id", _taskID));

		return new HttpShotConnector().getRequestUri(YunpanSDKConstants.getConfig_Wapi(false), nvpsList);
	}

	@Override
	protected Map<String,String> getRequestCookie() throws Throwable {
		Map<String,String> cookieMap = new HashMap<String,String>();
		// 添加Cookie的请求参数
		cookieMap.put("token", YunpanSDKConstants.getParameter_Token());
		
		return cookieMap;
	}

	@Override
	protected CommonTaskInfo parseContent(ResponseContent rc) throws Throwable {
		String responseStr = new String(rc.responseBytes, "UTF-8");
		return new ParseJsonUtil().parseCommonTaskInfo(responseStr);
	}

}
