/*
 * Removes the current user from the group given by a gid and reports the outcome as a GeneralInfo.
 * memberQuitGroup validates the gid, keeps it in a field, and runs the inherited doAction.
 * getRequstUri appends the gid as a query parameter on the fixed group host; the body is an empty
 * multipart entity and the token travels as a cookie. The UTF-8 response is parsed by the general
 * parser, and failures are returned in errno and errmsg rather than thrown.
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

public final class GroupInfoMemberQuit extends SdkBaseAction<GeneralInfo>{

	public GroupInfoMemberQuit() {
        super(GeneralInfo.class);
	}

	/**
	 * Read by getRequstUri during doAction, so it has to be set before the request starts.
	 */
	private String _gid = "";
	
	public GeneralInfo memberQuitGroup(String gid) {

		GeneralInfo _returnData = new GeneralInfo();

		try {

			// A null or empty gid is rejected with ERROR_PARAM before any request is made.
			if(gid == null || gid.equals("")){
				_returnData.errno  = YunpanSDKConfig.ERROR_PARAM;
				_returnData.errmsg = TransferStatus.getErrorContentMessage(_returnData.errno);
				return _returnData;
			}
			
			_gid = gid;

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
        List<NameValuePair> list =  HttpShotConnector.getParamsList("GroupInfo.memberQuit");
        // When the parameter list is null, the gid is not added and the null list is passed on
        // unchanged.
        if(list != null){
        	list.add(new BasicNameValuePair("gid", _gid));
        }
        HttpShotConnector shotConnector= new HttpShotConnector();
        return shotConnector.getRequestUri("gapi.yunpan.360.cn", list);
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
	protected GeneralInfo parseContent(ResponseContent rc)
			throws Throwable {
        String result = new String(rc.responseBytes,"UTF-8");
        // The general parser fills a GeneralInfo, which is this action's result type.
        return new ParseJsonUtil().parseGeneralInfo(result);
	}
}
