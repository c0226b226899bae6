/*
 * Fetches the groups of the current user from a host chosen by a gcid and returns them as a
 * UserGroupListInfo. getUserGroupList validates the gcid, stores it in a field, then runs the
 * inherited doAction. The overrides build the URI from that field, supply an empty multipart body
 * and a token cookie, and parse the UTF-8 response. Failures come back in errno and errmsg on the
 * result rather than as thrown exceptions.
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

public final class GroupInfoGetUserGroupList extends SdkBaseAction<UserGroupListInfo>{

	public GroupInfoGetUserGroupList() {
        super(UserGroupListInfo.class);
	}

	/**
	 * Per-call input read by getRequstUri; since it is instance state, an instance should serve
	 * one call at a time.
	 */
	private String _gcid = "";
	
	public UserGroupListInfo getUserGroupList(String gcid) {

		UserGroupListInfo _returnData = new UserGroupListInfo();

		try {

			// A null or empty gcid returns ERROR_PARAM at once, with no request sent.
			if(gcid == null || gcid.equals("")){
				_returnData.errno  = YunpanSDKConfig.ERROR_PARAM;
				_returnData.errmsg = TransferStatus.getErrorContentMessage(_returnData.errno);
				return _returnData;
			}

			// Must be stored before doAction, because the URI is built from this field, not from a
			// parameter.
			_gcid = gcid;
			
			_returnData = super.doAction();

		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			_returnData.errno   = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			_returnData.errmsg  = TransferStatus.getErrorContentMessage(_returnData.errno);
		}
		return _returnData;
	}

	@Override
	protected URI getRequstUri() throws Throwable{
        List<NameValuePair> list = HttpShotConnector.getParamsList(
                "GroupInfo.getUserGroupList");
        // Example: with gcid "5" the host is gapi5 followed by the fixed domain; an empty gcid
        // never reaches here because of the check above.
        HttpShotConnector shotConnector= new HttpShotConnector();
        // host depends on the group cluster id
        return shotConnector.getRequestUri("gapi" + _gcid + ".yunpan.360.cn", list);
	}
	  
	@Override
	protected MultipartEntity getMultipartEntity() throws Throwable {
	    return new MultipartEntity();
	}
	 
	@Override
	protected Map<String,String> getRequestCookie() throws Throwable{
        Map<String,String> parms = new HashMap<String,String>();
        parms.put("token", YunpanSDKConstants.getParameter_Token());
        return parms;
	}

	@Override
	protected UserGroupListInfo parseContent(ResponseContent rc)
			throws Throwable {
        // The response bytes are decoded as UTF-8 before JSON parsing, so non-ASCII text in the
        // reply is read correctly.
        String result = new String(rc.responseBytes,"UTF-8");
        return new GroupParseJsonUtil().parseUserGroupListInfo(result);
	}
}
