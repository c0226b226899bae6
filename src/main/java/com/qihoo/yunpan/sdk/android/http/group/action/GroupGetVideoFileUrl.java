/*
 * Requests the download address of one video file in a group. doGroupFileRename validates gcid,
 * gid and nid, stores them and runs the inherited doAction. The hooks split these inputs across
 * the request: gid goes in the query of the GroupSync.getVideoDownLoadUrl call, gcid into the host
 * name, nid into a UTF-8 multipart body part, and the token into the cookie map. parseContent
 * reads the UTF-8 reply into a GroupVideoFileUrlInfo.
 */
package com.qihoo.yunpan.sdk.android.http.group.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupVideoFileUrlInfo;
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

/**
 * get video file url Link
 */
public final class GroupGetVideoFileUrl extends SdkBaseAction<GroupVideoFileUrlInfo> {

	public GroupGetVideoFileUrl() {
		super(GroupVideoFileUrlInfo.class);
	}

	private String _gcid = "";
	private String _gid="";
	/**
	 * Sent only in the multipart body, never in the query.
	 */
	private String _nid = "";
	
	/**
	 * 
	 * @param P_gcid
	 * @param P_gid 群聊的id
	 * @param P_nid 需要下载的视频文件ID
	 */
	public GroupVideoFileUrlInfo doGroupFileRename(String P_gcid,
			String P_gid, String P_nid) {
		GroupVideoFileUrlInfo base = new GroupVideoFileUrlInfo();
		try {

			// All three inputs must be non-empty, or ERROR_PARAM is returned and no request is
			// sent.
			if (P_gcid==null||P_gcid.equals("")||P_gid==null||P_gid.equals("")||P_nid==null||P_nid.equals("")) {
				base.errno = YunpanSDKConfig.ERROR_PARAM;
				base.errmsg = TransferStatus.getErrorContentMessage(base.errno);
				return base;
			}
			_gcid = P_gcid;
			_gid = P_gid;
			_nid = P_nid;
			base = super.doAction();

		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			// Any Throwable is turned into this error code and message, so callers check errno
			// instead of catching exceptions.
			base.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			base.errmsg = TransferStatus.getErrorContentMessage(base.errno);
		}
		return base;
	}


	@Override
	protected URI getRequstUri() throws Throwable {
		List<NameValuePair> params = HttpShotConnector.getParamsList("GroupSync.getVideoDownLoadUrl");	
		if(params!=null){
			params.add(new BasicNameValuePair("gid", _gid));
		}
		URI uri = new HttpShotConnector().getRequestUri("gapi"+_gcid+".yunpan.360.cn",
				params);
		return uri;
	}

	@Override
	protected MultipartEntity getMultipartEntity() throws Throwable {
		MultipartEntity entity = new MultipartEntity();
		// nid is encoded explicitly as UTF-8, so ids with non-ASCII characters keep their text in
		// the body part.
		entity.addPart("nid", new StringBody(_nid, Charset.forName("UTF-8")));
		return entity;
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", YunpanSDKConstants.getParameter_Token());  //加入sdk授权token
		return params;
	}
	
	@Override
	protected GroupVideoFileUrlInfo parseContent(ResponseContent value)
			throws Throwable {
		String json = new String(value.responseBytes, "UTF-8");
		GroupVideoFileUrlInfo baseInfo = new GroupParseJsonUtil().parseGroupVideoFileUrlInfo(json);
		return baseInfo;
	}

}
