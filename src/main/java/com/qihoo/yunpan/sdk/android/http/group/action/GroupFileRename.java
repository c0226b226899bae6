/*
 * Renames a file or directory in a group pan through GroupFile.rename. doGroupFileRename checks
 * all four strings, stores them and calls the inherited doAction. The overrides build the URI with
 * gid, a body carrying the old and new names, and a token cookie. The reply is parsed into a
 * GeneralInfo, and invalid input or any Throwable is returned as errno and errmsg instead of being
 * thrown.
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
 * 重命名分组网盘的文件或目录
 * </pre>
 * 
 */
public final class GroupFileRename extends SdkBaseAction<GeneralInfo>
{
	public GroupFileRename()
	{
		super(GeneralInfo.class);
	}

	/**
	 * Written by doGroupFileRename right before doAction. The request builders read only these, so
	 * each call overwrites the last.
	 */
	private String	_gcid		= "";
	private String	_gid		= "";
	private String	_old_name	= "";
	private String	_new_name	= "";

	/**
	 * 重命名分组网盘的文件或目录
	 * 
	 * @param gcid 分组集群
	 * @param gid 分组ID
	 * @param old_name 源名称
	 * @param new_name 更名为
	 * @return 重命名成功/失败信息
	 */
	public GeneralInfo doGroupFileRename(String gcid, String gid, String old_name, String new_name)
	{
		GeneralInfo info = new GeneralInfo();
		try
		{
			// A null or empty argument yields ERROR_PARAM and no request. Equal old and new names
			// are not checked here.
			if (gcid == null || gcid.equals("") || gid == null || gid.equals("") || old_name == null || old_name.equals("")
					|| new_name == null || new_name.equals(""))
			{
				info.errno = YunpanSDKConfig.ERROR_PARAM;
				info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}

			_gcid = gcid;
			_gid = gid;
			_old_name = old_name;
			_new_name = new_name;
			info = super.doAction();
		}
		catch (Throwable e)
		{
			// Any Throwable, Errors included, is logged and reported as ERROR_OTHER_EXCEPTION.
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
		List<NameValuePair> list = HttpShotConnector.getParamsList("GroupFile.rename");
		// A null parameter list means gid is never added and null is passed to getRequestUri.
		if (list != null)
		{
			list.add(new BasicNameValuePair("gid", _gid));
		}
		HttpShotConnector connector = new HttpShotConnector();
		// The cluster id forms the host, so a gcid of 1 gives gapi1.yunpan.360.cn.
		URI request = connector.getRequestUri("gapi" + _gcid + ".yunpan.360.cn", list);
		return request;
	}

	protected MultipartEntity getMultipartEntity() throws Throwable
	{
		MultipartEntity entity = new MultipartEntity();
		// The current name goes in src_name and the new one in new_name, both UTF-8.
		entity.addPart("src_name", new StringBody(_old_name, Charset.forName("UTF-8")));
		entity.addPart("new_name", new StringBody(_new_name, Charset.forName("UTF-8")));
		return entity;
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable
	{
		Map<String, String> cookieMap = new HashMap<String, String>();
		cookieMap.put("token", YunpanSDKConstants.getParameter_Token());
		return cookieMap;
	}

	@Override
	protected GeneralInfo parseContent(ResponseContent rc) throws Throwable
	{
		// The reply bytes are read as UTF-8 and parsed into the errno/errmsg result.
		String content = new String(rc.responseBytes, "UTF-8");
		ParseJsonUtil pjutil = new ParseJsonUtil();
		GeneralInfo info = pjutil.parseGeneralInfo(content);
		return info;
	}

}
