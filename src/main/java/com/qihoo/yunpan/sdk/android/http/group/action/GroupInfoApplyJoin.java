/*
 * Sends a request to join a group, carrying a code. applyJoinGroup checks gid and code, stores
 * them and runs the inherited doAction. getRequstUri puts gid in the GroupInfo.applyJoin query,
 * getMultipartEntity sends code as a UTF-8 body part, and getRequestCookie adds the token.
 * parseContent reads the reply as a GeneralInfo. Unlike the actions that take a gcid, this one
 * uses a fixed host.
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
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 申请加入一个群聊
 */
public final class GroupInfoApplyJoin extends SdkBaseAction<GeneralInfo> {

	public GroupInfoApplyJoin() {
		super(GeneralInfo.class);
	}

	private String _code = "";
	private String _gid = "";

	@Override
	protected URI getRequstUri() throws Throwable {
		List<NameValuePair> params = HttpShotConnector.getParamsList("GroupInfo.applyJoin");
		if(params!=null){
			params.add(new BasicNameValuePair("gid", _gid));
		}

		// No gcid is spliced in here, so every join request goes to the plain gapi host.
		URI uri = new HttpShotConnector().getRequestUri("gapi.yunpan.360.cn",
				params);
		return uri;
	}

	@Override
	protected MultipartEntity getMultipartEntity() throws Throwable {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("code", new StringBody(_code, Charset.forName("UTF-8")));
		return entity;
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", YunpanSDKConstants.getParameter_Token());  //加入sdk授权token

		return params;
	}
	
	/**
	 * 申请加入群聊
	 * 
	 */
	public GeneralInfo applyJoinGroup(String P_gid, String P_code) {
		GeneralInfo base = new GeneralInfo();
		try {

			// Arguments come in gid-then-code order. If either is null or empty, ERROR_PARAM is
			// returned with no request.
			if (P_gid==null||P_gid.equals("")||P_code==null||P_code.equals("")) {
				base.errno = YunpanSDKConfig.ERROR_PARAM;
				base.errmsg = TransferStatus.getErrorContentMessage(base.errno);
				return base;
			}
			_code = P_code;
			_gid = P_gid;
			base = super.doAction();

		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			base.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			base.errmsg = TransferStatus.getErrorContentMessage(base.errno);
		}
		return base;
	}

	@Override
	protected GeneralInfo parseContent(ResponseContent value)
			throws Throwable {
		String json = new String(value.responseBytes, "UTF-8");
		// The result type is GeneralInfo, so the general parser is used here instead of the group
		// parser.
		GeneralInfo baseInfo = new ParseJsonUtil().parseGeneralInfo(json);
		return baseInfo;
	}

}
