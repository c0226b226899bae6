/*
 * Fetches one group's data record. getGroupDataInfo checks its two ids, stores them in fields and
 * then calls the inherited doAction. The overridden hooks build the request from those fields and
 * turn the reply into a GroupDataInfo: getRequstUri puts gid in the query and gcid in the host
 * name, getRequestCookie supplies the token and a fixed item value, and parseContent decodes the
 * body as UTF-8. The fields must be filled before doAction runs, because the hooks read nothing
 * else.
 */
package com.qihoo.yunpan.sdk.android.http.group.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupDataInfo;
import com.qihoo.yunpan.sdk.android.http.parse.GroupParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * get group data info by gid
 */
public final class GroupGetDataInfo extends SdkBaseAction<GroupDataInfo> {

	/**
	 * Spliced into the host name between "gapi" and the domain, and overwritten on each call to
	 * getGroupDataInfo.
	 */
	private String _gcid = "";
	private String _gid="";
	public GroupGetDataInfo() {
		super(GroupDataInfo.class);
	}


	@Override
	protected URI getRequstUri() throws Throwable {
		List<NameValuePair> params = HttpShotConnector.getParamsList("GroupInfo.getGroupInfoByGid");	
		if(params!=null){
			params.add(new BasicNameValuePair("gid", _gid));
		}
		// The gcid picks the host: gcid "2" yields "gapi2.yunpan.360.cn", while the empty default
		// gives "gapi.yunpan.360.cn".
		URI uri = new HttpShotConnector().getRequestUri("gapi"+_gcid+".yunpan.360.cn",
				params);
		return uri;
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", YunpanSDKConstants.getParameter_Token());  //加入sdk授权token
		params.put("item", "AN|FA");
		
		return params;
	}
	/**
	 * @param gcid
	 * @param gid 群id
	 */
	public GroupDataInfo getGroupDataInfo(String gcid, String gid) {
		GroupDataInfo base = new GroupDataInfo();
		try {
			
			// Both ids must be non-empty. If either is null or empty, ERROR_PARAM is returned at
			// once and no request is sent.
			if (gcid==null||gcid.equals("")||gid==null||gid.equals("")) {
				base.errno = YunpanSDKConfig.ERROR_PARAM;
				base.errmsg = TransferStatus.getErrorContentMessage(base.errno);
				return base;
			}
			_gcid  = gcid;
			_gid = gid;
			base = super.doAction();

		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			// If doAction threw, base is still the fresh object from the start of the method, so
			// only the error code and message are set on it.
			base.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			base.errmsg = TransferStatus.getErrorContentMessage(base.errno);
		}
		return base;
	}

	@Override
	protected GroupDataInfo parseContent(ResponseContent value)
			throws Throwable {
		String json = new String(value.responseBytes, "UTF-8");
		GroupDataInfo baseInfo = new GroupParseJsonUtil().parseGroupDataInfo(json);
		return baseInfo;
	}

}
