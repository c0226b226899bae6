/*
 * Fetches the ranking of popular groups as a UserGroupListInfo. getHotGroupsList checks only gcid,
 * stores it and runs the inherited doAction. The request carries no group or user id: getRequstUri
 * names GroupInfo.getHotGroupsList on a host built from gcid, the body is an empty multipart
 * entity, and the cookie holds just the token. parseContent reads the UTF-8 reply with the
 * hot-group parser.
 */
package com.qihoo.yunpan.sdk.android.http.group.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.group.model.UserGroupListInfo;
import com.qihoo.yunpan.sdk.android.http.parse.GroupParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * get hot group list 
 * 获取热门群排行
 */
public final class GroupInfoGetHotGroupsList extends SdkBaseAction<UserGroupListInfo> {

	public GroupInfoGetHotGroupsList() {
		super(UserGroupListInfo.class);
	}

	private String _gcid = "";

	@Override
	protected URI getRequstUri() throws Throwable {
		// No extra query values are added, so gcid in the host name is the only caller input that
		// reaches the request.
		List<NameValuePair> params = HttpShotConnector.getParamsList("GroupInfo.getHotGroupsList");
		URI uri = new HttpShotConnector().getRequestUri("gapi"+_gcid+".yunpan.360.cn",
				params);
		return uri;
	}

	@Override
	protected MultipartEntity getMultipartEntity() throws Throwable {
		// Empty body: nothing is posted beyond what the query and the cookie carry.
		return new MultipartEntity();
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", YunpanSDKConstants.getParameter_Token());  //加入sdk授权token
		return params;
	}
	
	/**
	 * 
	 * @param P_gcid 拼入请求主机名的id
	 */
	public UserGroupListInfo getHotGroupsList(String P_gcid) {
		UserGroupListInfo base = new UserGroupListInfo();
		try {

			// gcid is required even though it only changes the host. A null or empty value returns
			// ERROR_PARAM without a request.
			if (P_gcid==null||P_gcid.equals("")) {
				base.errno = YunpanSDKConfig.ERROR_PARAM;
				base.errmsg = TransferStatus.getErrorContentMessage(base.errno);
				return base;
			}
			_gcid  = P_gcid;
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
	protected UserGroupListInfo parseContent(ResponseContent value)
			throws Throwable {
		String json = new String(value.responseBytes, "UTF-8");
		UserGroupListInfo baseInfo = new GroupParseJsonUtil().parseUserHotGroupListInfo(json);
		return baseInfo;
	}

}
