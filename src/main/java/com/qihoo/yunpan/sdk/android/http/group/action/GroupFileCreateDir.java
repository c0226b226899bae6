/*
 * Creates a directory in a group pan through the GroupFile.createDir call. getGroupFileListInfo
 * checks its three strings, stores them and runs the inherited doAction. The overrides below use
 * the stored values for the gid query parameter, the dname body part and the token cookie, and
 * parseContent decodes the reply into a GeneralInfo. Bad input and any Throwable come back as
 * errno and errmsg.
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
 * <pre>
 * 在该路径上开始创建目录
 * </pre>
 * 
 */
public final class GroupFileCreateDir extends SdkBaseAction<GeneralInfo>
{
	public GroupFileCreateDir(Class<GeneralInfo> clazz)
	{
		// The base class is always given GeneralInfo.class, whatever is passed in.
		super(GeneralInfo.class);
	}

	/**
	 * Set by getGroupFileListInfo right before doAction. The request builders read only these, so
	 * a later call overwrites them.
	 */
	private String	_gcid		= "";
	private String	_gid		= "";
	private String	_create_dir	= "";

	/**
	 * 在分组网盘中创建目录
	 * 
	 * @param gcid 分组集群
	 * @param gid 分组群id
	 * @param create_dir 在该路径上开始创建目录
	 * @return 创建成功/失败信息
	 */
	public GeneralInfo getGroupFileListInfo(String gcid, String gid, String create_dir)
	{
		GeneralInfo info = new GeneralInfo();
		try
		{
			// Any null or empty argument returns ERROR_PARAM without contacting the server.
			if (gcid == null || gcid.equals("") || gid == null || gid.equals("") || create_dir == null || create_dir.equals(""))
			{
				info.errno = YunpanSDKConfig.ERROR_PARAM;
				info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}

			_gcid = gcid;
			_gid = gid;
			_create_dir = create_dir;
			info = super.doAction();
		}
		catch (Throwable e)
		{
			// All Throwables, Errors included, are logged and turned into ERROR_OTHER_EXCEPTION on
			// the returned object.
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			info.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
		}

		return info;
	}

	@Override
	protected URI getRequstUri() throws Throwable
	{
		List<NameValuePair> list = HttpShotConnector.getParamsList("GroupFile.createDir");
		// When no parameter list comes back, gid is skipped and null is handed to getRequestUri.
		if (list != null)
		{
			list.add(new BasicNameValuePair("gid", _gid));
		}
		HttpShotConnector connector = new HttpShotConnector();
		// The host comes from the cluster id: a gcid of 2 gives gapi2.yunpan.360.cn.
		URI request = connector.getRequestUri("gapi" + _gcid + ".yunpan.360.cn", list);
		return request;
	}

	protected MultipartEntity getMultipartEntity() throws Throwable
	{
		MultipartEntity entity = new MultipartEntity();
		// The requested path is sent as dname in UTF-8.
		entity.addPart("dname", new StringBody(_create_dir, Charset.forName("UTF-8")));
		return entity;
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable
	{
		Map<String, String> cookieMap = new HashMap<String, String>();
		// Only the token cookie is sent; this call has no is_createdir flag.
		cookieMap.put("token", YunpanSDKConstants.getParameter_Token());
		return cookieMap;
	}

	@Override
	protected GeneralInfo parseContent(ResponseContent rc) throws Throwable
	{
		String content = new String(rc.responseBytes, "UTF-8");
		ParseJsonUtil pjutil = new ParseJsonUtil();
		GeneralInfo info = pjutil.parseGeneralInfo(content);
		return info;
	}
}
