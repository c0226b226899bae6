/*
 * Asks the server to disband a group, identified only by its gid. disbandedGroup checks the gid,
 * stores it and runs the inherited doAction. getRequstUri adds gid to the GroupInfo.disbanded
 * query on the fixed gapi host, getRequestCookie adds the token, and parseContent reads the UTF-8
 * reply as a GeneralInfo.
 */
package com.qihoo.yunpan.sdk.android.http.group.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 群主解散群聊
 */
public final class GroupInfoDisbanded extends SdkBaseAction<GeneralInfo> {

	public GroupInfoDisbanded(Class<GeneralInfo> cls) {
		super(GeneralInfo.class);
	}

	private String _gid = "";

	@Override
	protected URI getRequstUri() throws Throwable {
		List<NameValuePair> params = HttpShotConnector.getParamsList("GroupInfo.disbanded");	
		if(params!=null){
			params.add(new BasicNameValuePair("gid", _gid));
		}
		URI uri = new HttpShotConnector().getRequestUri("gapi.yunpan.360.cn",
				params);
		return uri;
	}

	@Override
	protected MultipartEntity getMultipartEntity() throws Throwable {
		// The body is a multipart entity with no parts, so all request data travels in the query
		// and the cookie.
		return new MultipartEntity();
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", YunpanSDKConstants.getParameter_Token());  //加入sdk授权token
		return params;
	}
	
	/**
	 * 解散群聊
	 * 
	 */
	public GeneralInfo disbandedGroup(String P_gid) {
		GeneralInfo base = new GeneralInfo();
		try {
			
			// A null or empty gid returns ERROR_PARAM without contacting the server.
			if (P_gid==null||P_gid.equals("")) {
				base.errno = YunpanSDKConfig.ERROR_PARAM;
				base.errmsg = TransferStatus.getErrorContentMessage(base.errno);
				return base;
			}
			_gid = P_gid;
			base = super.doAction();

		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			// A failure in doAction is written to the SDK log and printed. It then becomes
			// ERROR_OTHER_EXCEPTION on the fresh GeneralInfo created at the start.
			base.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			base.errmsg = TransferStatus.getErrorContentMessage(base.errno);
		}
		return base;
	}

	@Override
	protected GeneralInfo parseContent(ResponseContent value)
			throws Throwable {
		String json = new String(value.responseBytes, "UTF-8");
		GeneralInfo baseInfo = new ParseJsonUtil().parseGeneralInfo(json);
		return baseInfo;
	}

}
