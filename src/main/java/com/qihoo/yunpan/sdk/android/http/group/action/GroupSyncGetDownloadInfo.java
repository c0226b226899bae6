/*
 * Requests download information for one file in a group and returns it as a GroupDownloadFileInfo.
 * getGroupDownloadFileInfo checks that gcid, gid and the remote file name are all non-empty,
 * stores them in fields, and runs the inherited doAction. The overrides split those values across
 * the request: gcid picks the host, gid goes in the query string, and the file name is sent as the
 * multipart field fpaths. The token is sent as a cookie, and the UTF-8 response is parsed into the
 * result.
 */
package com.qihoo.yunpan.sdk.android.http.group.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupDownloadFileInfo;
import com.qihoo.yunpan.sdk.android.http.parse.GroupParseJsonUtil;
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

public final class GroupSyncGetDownloadInfo extends SdkBaseAction<GroupDownloadFileInfo>{

	public GroupSyncGetDownloadInfo() {
        super(GroupDownloadFileInfo.class);
	}

	/**
	 * All three fields are inputs for the overrides and must be set before doAction runs.
	 */
	private String _gcid = "";
	private String _gid = "";
	private String _remoteFileName = "";

	public GroupDownloadFileInfo getGroupDownloadFileInfo(String gcid, String gid, String remoteFileName) {

		GroupDownloadFileInfo _returnData = new GroupDownloadFileInfo();

		try {

			// If any one argument is null or empty, the whole call fails with ERROR_PARAM and no
			// request is sent.
			if(gcid == null || gcid.equals("") || gid == null || gid.equals("")
					|| remoteFileName == null || remoteFileName.equals("")) {
				_returnData.errno  = YunpanSDKConfig.ERROR_PARAM;
				_returnData.errmsg = TransferStatus.getErrorContentMessage(_returnData.errno);
				return _returnData;
			}
			
			// These are assigned only after validation passes, so a rejected call leaves the
			// previous values in place.
			_gcid = gcid;
			_gid = gid;
			_remoteFileName = remoteFileName;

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
                "GroupSync.getDownloadInfo");
        // If the list is null, gid is skipped and the null list is passed on.
        if (list != null) {
			list.add(new BasicNameValuePair("gid", _gid));
		}
        // Example: gcid "2" and gid "10" give host gapi2 plus the fixed domain, with gid=10 among
        // the query parameters.
        HttpShotConnector shotConnector= new HttpShotConnector();
        // host depends on the group cluster id
        return shotConnector.getRequestUri("gapi" + _gcid + ".yunpan.360.cn", list);
	}
	  
	@Override
	protected MultipartEntity getMultipartEntity() throws Throwable {
	    MultipartEntity entity = new MultipartEntity();
        // The file name travels in the body as UTF-8 bytes rather than in the platform default
        // charset.
        entity.addPart("fpaths", new StringBody(_remoteFileName, Charset.forName("UTF-8")));
	    return entity;
	}
	 
	@Override
	protected Map<String,String> getRequestCookie() throws Throwable{
        Map<String,String> parms = new HashMap<String,String>();
        parms.put("token", YunpanSDKConstants.getParameter_Token());
        return parms;
	}

	@Override
	protected GroupDownloadFileInfo parseContent(ResponseContent rc)
			throws Throwable {
        String result = new String(rc.responseBytes,"UTF-8");
        return new GroupParseJsonUtil().parseGroupDownloadFileInfo(result);
	}
}
