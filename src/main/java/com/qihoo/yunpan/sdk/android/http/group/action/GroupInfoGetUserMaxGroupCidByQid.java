/*
 * Asks the fixed group API host for the user's maximum group gcid and returns it as a
 * UserMaxGroupCidInfo. getUserGroupCid takes no input and runs the inherited doAction directly.
 * The overrides supply a URI built only from the method parameters, a token cookie, and a UTF-8
 * JSON parser. Unlike the other group actions shown here, it does not override the multipart body.
 */
package com.qihoo.yunpan.sdk.android.http.group.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.group.model.UserMaxGroupCidInfo;
import com.qihoo.yunpan.sdk.android.http.parse.GroupParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public final class GroupInfoGetUserMaxGroupCidByQid extends SdkBaseAction<UserMaxGroupCidInfo>{

	public GroupInfoGetUserMaxGroupCidByQid() {
        super(UserMaxGroupCidInfo.class);
	}

	public UserMaxGroupCidInfo getUserGroupCid() {

		UserMaxGroupCidInfo _returnData = new UserMaxGroupCidInfo();

		// There is no argument to validate, so the only failures come from doAction and are turned
		// into ERROR_OTHER_EXCEPTION below.
		try {
			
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
                "GroupInfo.getUserMaxGroupCidByQid");
        HttpShotConnector shotConnector= new HttpShotConnector();
        // The host is fixed, unlike the actions that put a gcid into the host name.
        return shotConnector.getRequestUri("gapi.yunpan.360.cn", list);
	}
	
	@Override
	protected Map<String,String> getRequestCookie() throws Throwable{
        // A new map is built for each request, and the token is fetched each time.
        Map<String,String> parms = new HashMap<String,String>();
        parms.put("token", YunpanSDKConstants.getParameter_Token());
        return parms;
	}

	@Override
	protected UserMaxGroupCidInfo parseContent(ResponseContent rc)
			throws Throwable {
        String result = new String(rc.responseBytes,"UTF-8");
        return new GroupParseJsonUtil().parseUserMaxGroupCidInfo(result);
	}
}
